/*
 * Supplies a list view with one row per AppItem, showing its icon and label. getCount and getItem
 * read the given list directly, so changes to that list appear after the list view is told to
 * refresh, and item ids are simply positions.
 */
package com.welralix.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.welralix.R;
import com.welralix.android.vpn.AppItem;

import java.util.List;

public final class AppRowAdapter extends BaseAdapter
{
    private Context context;
    private List<AppItem> apps;

    public AppRowAdapter( Context context, List<AppItem> apps )
    {
        this.context = context;
        this.apps = apps;
    }

    @Override
    public final int getCount()
    {
        return this.apps.size();
    }

    @Override
    public final Object getItem( int index )
    {
        return this.apps.get( index );
    }

    @Override
    public final long getItemId( int index )
    {
        return index;
    }

    @Override
    public final View getView( int position, View view, ViewGroup parent )
    {
        // Only a null view is inflated and a recycled row is reused as is; inflating with a null
        // parent means the layout root's own layout params are not applied.
        if( view == null )
            view = LayoutInflater.from( this.context ).inflate( R.layout.app_row, null );

        AppRowHolder holder = new AppRowHolder();

        holder.iconView = view.findViewById( R.id.icon_imageview );
        holder.nameView = view.findViewById( R.id.name_textview );

        holder.iconView.setImageDrawable( this.apps.get( position ).icon );
        holder.nameView.setText( this.apps.get( position ).label );

        return view;
    }

    public final class AppRowHolder
    {
        TextView nameView;
        ImageView iconView;
    }
}
