/*
 * Builds the server list, where each row layout holds both a server view and a native ad container
 * and shows one of them. A ServerConfig with adSlot false is drawn as a server with flag, name,
 * city, a signal level from its load and capacity, pro and torrent markers and a selected mark.
 * One with adSlot true shows the next ad from the ads list, or collapses when that list is empty.
 * Ads are handed out in rotation through adIndex, which wraps at adCount, and adCount is refreshed
 * only by notifyDataSetChanged, so that call should follow any change to the ads list.
 */
package com.welralix.android.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welralix.R;
import com.welralix.android.Application;
import com.welralix.android.vpn.ServerConfig;
import com.welralix.views.FlagView;
import com.welralix.views.SignalView;
import com.google.android.gms.ads.VideoController;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.prefs.store.Preferences;

import java.util.List;

/**
 * Entries with adSlot true are not drawn as servers: they become ad slots, filled in turn from the
 * ads list.
 */
public final class ServerAdapter extends BaseAdapter
{
    /**
     * Layout selectors for the constructor's type argument: TYPE_TINY picks the tiny ad layout and
     * any other value picks the medium one.
     */
    public static int TYPE_TINY = 1;
    public static int TYPE_MEDIUM = 2;

    private Context context;

    private List<ServerConfig> servers;

    /**
     * Index of the next ad to show; it is shared across all getView calls, so which ad lands in a
     * slot depends on the order in which rows are bound, not on their position.
     */
    private int adIndex = 0;
    private List<UnifiedNativeAd> ads;

    /**
     * Number of ads to rotate through before adIndex wraps to 0; it stays 0 until
     * notifyDataSetChanged runs.
     */
    private int adCount = 0;

    private int layoutRes;

    public ServerAdapter( Context context, List<ServerConfig> servers, List<UnifiedNativeAd> ads, int type )
    {
        this.context = context;
        this.servers = servers;
        this.ads = ads;
        // The chosen ad layout is added to every newly inflated row, so the type is fixed for the
        // adapter's lifetime.
        this.layoutRes = type == TYPE_TINY ? R.layout.ad_unified_tiny : R.layout.native_medium;
    }

    @Override
    public final int getCount()
    {
        // A null server list yields an empty list here instead of a failure.
        if( this.servers != null )
            return this.servers.size();
        return 0;
    }

    @Override
    public final Object getItem( int index )
    {
        return this.servers.get( index );
    }

    @Override
    public final long getItemId( int index )
    {
        return index;
    }

    @SuppressLint( "InflateParams" )
    @Override
    public final View getView( int position, View view, ViewGroup parent )
    {
        // A fresh holder on each call, used only to gather the view lookups below.
        ServerHolder holder = new ServerHolder();

        if( view == null )
        {
            // A new row gets the ad layout added into its ad container once; recycled rows already
            // carry it, so this runs only when view is null.
            view = LayoutInflater.from( this.context ).inflate( R.layout.server_row, null );

            UnifiedNativeAdView adView = view.findViewById( R.id.ad_view );
            View adLayout = LayoutInflater.from( this.context ).inflate( this.layoutRes, null );
            adView.addView( adLayout.getRootView() );
        }

        // Guards against positions past the end, including the case of a null server list, by
        // returning the row unbound.
        if( position >= this.getCount() )
        {
            return view;
        }

        ServerConfig server = servers.get( position );

        holder.adView = view.findViewById( R.id.ad_view );
        holder.serverView = view.findViewById( R.id.server_view );
        holder.torrentView = view.findViewById( R.id.torrent_state );
        holder.signalView = view.findViewById( R.id.signal_view );



        // Views are recycled, so each visibility and color here is set in both branches. The entry
        // whose country is "smart" gets its own background and no torrent or signal markers, and a
        // row once used for it would otherwise keep those markers hidden.
        if( !server.adSlot && server.country.equals( "smart" ) )
        {
            view.setBackgroundColor( this.context.getResources().getColor( R.color.smart_select_background ) );
            holder.torrentView.setVisibility( View.GONE );
            holder.signalView.setVisibility( View.GONE );
        }
        else
        {
            view.setBackgroundColor( this.context.getResources().getColor( android.R.color.white ) );
            holder.torrentView.setVisibility( View.VISIBLE );
            holder.signalView.setVisibility( View.VISIBLE );
        }

        if ( !server.adSlot ) {

            view.setVisibility( View.VISIBLE);
            // Restores full size, because an ad-slot row with no ads shrinks this view to 1 pixel
            // and hides it, and that row may be recycled for a server.
            view.setLayoutParams( new AbsListView.LayoutParams( ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));


            holder.adView.setVisibility( View.GONE );
            holder.serverView.setVisibility( View.VISIBLE );


            holder.nameView = view.findViewById( R.id.name );
            holder.cityView = view.findViewById( R.id.city );
            holder.flagView = view.findViewById( R.id.flagView );

            holder.selectedView = view.findViewById( R.id.selected_server );
            holder.distanceView = view.findViewById( R.id.distance );
            holder.proView = view.findViewById( R.id.pro );

            holder.nameView.setText( server.name );
            holder.cityView.setText( server.city );
            holder.flagView.setCountry( server.country );

            // Load percentage picks the number of signal bars: the lower the load, the more bars
            int capacity = server.capacity;

            // Load percent, for example load 75 with capacity 100 gives 75, which is 4 bars.
            // With capacity 0 the float division gives Infinity, which is 1 bar, or NaN when
            // load is also 0, which rounds to 0 and gives 5 bars.
            float percentage = ( server.load * 100.0f ) / capacity;
            int signal = Math.round( percentage );

            // Thresholds on the rounded load percent: 82 falls below 85 and gives 3 bars, 88 gives
            // 2, and 90 or more gives 1.
            if( signal < 70 )
                holder.signalView.setSignal( 5 );
            else if( signal < 80 )
                holder.signalView.setSignal( 4 );
            else if( signal < 85 )
                holder.signalView.setSignal( 3 );
            else if( signal < 90 )
                holder.signalView.setSignal( 2 );
            else
                holder.signalView.setSignal( 1 );

            // Since == binds tighter than &&, this reads: enabled, and the stored is_pro_server
            // flag equals autoConnect, and last_city_name equals city.
            if( server.enabled && Application.getPreferences().getBoolean( "is_pro_server", false )
                    == server.autoConnect && Preferences.getString( "last_city_name", "" ).equals( server.city ) )
                holder.selectedView.setVisibility( View.VISIBLE );
            else
                holder.selectedView.setVisibility( View.INVISIBLE );

            // Server rows whose autoConnect is set show the pro marker.
            if( server.autoConnect )
                holder.proView.setVisibility( View.VISIBLE );
            else
                holder.proView.setVisibility( View.INVISIBLE );

            // Torrent support picks the colored icon, otherwise the grey one.
            if( server.torrent )
                holder.torrentView.setImageResource( R.drawable.ic_torrent_colored );
            else
                holder.torrentView.setImageResource( R.drawable.ic_torrent_grey );

        }
        else
        {
            // An ad slot shows an ad only if at least one ad has loaded; otherwise the row is
            // collapsed below.
            if (this.ads.size() > 0) {

                view.setVisibility( View.VISIBLE);
                view.setLayoutParams( new AbsListView.LayoutParams( ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

                holder.adView.setVisibility( View.VISIBLE );
                holder.serverView.setVisibility( View.GONE );

                // Takes the ad at adIndex and advances it; with adCount 3, successive bound ad
                // slots get ads 0, 1 and 2, then 0 again.
                UnifiedNativeAd nativeAd = ads.get(adIndex++);

                // The ad container comes from the row layout, while the child ids looked up below
                // come from the ad layout added when the row was inflated.
                UnifiedNativeAdView adView = holder.adView;

                // Set the media view.
                adView.setMediaView(adView.findViewById(R.id.ad_media));

                // Set other ad assets.
                adView.setHeadlineView(adView.findViewById(R.id.ad_headline));
                adView.setBodyView(adView.findViewById(R.id.ad_body));
                adView.setCallToActionView(adView.findViewById(R.id.ad_call_to_action));
                adView.setIconView(adView.findViewById(R.id.ad_app_icon));
                adView.setPriceView(adView.findViewById(R.id.ad_price));
                adView.setStarRatingView(adView.findViewById(R.id.ad_stars));
                adView.setStoreView(adView.findViewById(R.id.ad_store));
                adView.setAdvertiserView(adView.findViewById(R.id.ad_advertiser));

                ((TextView) adView.getHeadlineView()).setText(nativeAd.getHeadline());

                /*
                If the NativeAd's body asset is null, the body view is hidden; otherwise it is
                shown and filled.
                */
                if (nativeAd.getBody() == null) {
                    // The view is hidden rather than left as is, since a recycled ad view would
                    // otherwise still show the previous ad's body; each asset below follows the
                    // same hide-or-show pattern.
                    adView.getBodyView().setVisibility(View.GONE);
                } else {
                    adView.getBodyView().setVisibility(View.VISIBLE);
                    ((TextView) adView.getBodyView()).setText(nativeAd.getBody());
                }

                /*
                If the NativeAd's call to action asset is null, the call to action view is hidden.
                */
                if (nativeAd.getCallToAction() == null) {
                    adView.getCallToActionView().setVisibility(View.GONE);
                } else {
                    adView.getCallToActionView().setVisibility(View.VISIBLE);
                    ((Button) adView.getCallToActionView()).setText(nativeAd.getCallToAction());
                }

                /*
                If the NativeAd's icon is null, the icon view is hidden.
                */
                if (nativeAd.getIcon() == null) {
                    adView.getIconView().setVisibility(View.GONE);
                } else {
                    ((ImageView) adView.getIconView()).setImageDrawable(
                            nativeAd.getIcon().getDrawable());
                    adView.getIconView().setVisibility(View.VISIBLE);
                }

                /*
                If the NativeAd's price asset is null or an empty string, the price view is hidden.
                */
                if (nativeAd.getPrice() == null ||
                        nativeAd.getPrice().isEmpty()) {

                    adView.getPriceView().setVisibility(View.GONE);
                } else {
                    adView.getPriceView().setVisibility(View.VISIBLE);
                    ((TextView) adView.getPriceView()).setText(nativeAd.getPrice());
                }

                /*
                If the NativeAd's store asset is null, the store view is hidden.
                */
                if (nativeAd.getStore() == null) {
                    adView.getStoreView().setVisibility(View.GONE);
                } else {
                    adView.getStoreView().setVisibility(View.VISIBLE);
                    ((TextView) adView.getStoreView()).setText(nativeAd.getStore());
                }

                // The star rating arrives as a Double and is set on the RatingBar as a float; with
                // no rating the bar is hidden.
                if (nativeAd.getStarRating() == null) {
                    adView.getStarRatingView().setVisibility(View.GONE);
                } else {
                    ((RatingBar) adView.getStarRatingView()).setRating(nativeAd.getStarRating().floatValue());
                    adView.getStarRatingView().setVisibility(View.VISIBLE);
                }

                if (nativeAd.getAdvertiser() == null) {
                    adView.getAdvertiserView().setVisibility(View.GONE);
                } else {
                    ((TextView) adView.getAdvertiserView()).setText(nativeAd.getAdvertiser());
                    adView.getAdvertiserView().setVisibility(View.VISIBLE);
                }

                // Bind the populated view to this native ad.
                adView.setNativeAd(nativeAd);

                // Get the video controller for the ad.
                VideoController vc = nativeAd.getVideoController();

                // Only ads with video content get lifecycle callbacks, and the callback here only
                // defers to the default onVideoEnd.
                if (vc.hasVideoContent()) {

                    // Register video lifecycle callbacks with the controller.
                    vc.setVideoLifecycleCallbacks(new VideoController.VideoLifecycleCallbacks() {
                        @Override
                        public final void onVideoEnd() {
                            super.onVideoEnd();
                        }
                    });

                }

                // When adIndex reaches adCount, rotation restarts at 0. While adCount is still 0
                // this check is true after every ad, so every slot shows ads.get(0).
                if( adIndex >= adCount )
                    adIndex = 0;

            } else {
                // A height of 1 together with GONE keeps the empty ad slot from taking visible
                // room in the list.
                view.setLayoutParams( new AbsListView.LayoutParams( ViewGroup.LayoutParams.MATCH_PARENT, 1));
                view.setVisibility( View.GONE);
            }


        }

        return view;
    }

    /**
     * Refreshes adCount from the ads list along with the list redraw, so the ad rotation covers
     * ads added since the last call.
     */
    @Override
    public final void notifyDataSetChanged() {
        super.notifyDataSetChanged();
        this.adCount = this.ads.size();
    }

    /**
     * Holds the references found by id in getView for a single bind.
     */
    public final class ServerHolder
    {
        TextView nameView;
        TextView cityView;

        FlagView flagView;
        ImageView selectedView;
        ImageView torrentView;
        TextView distanceView;
        TextView proView;
        UnifiedNativeAdView adView;
        RelativeLayout serverView;
        SignalView signalView;
    }
}
