/*
 * Provides one row per country string, each drawn by a FlagView that is handed the string through
 * setCountry. Item ids are positions, and getItem returns the string itself.
 */
package com.welralix.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.welralix.R;
import com.welralix.views.FlagView;

import java.util.List;

public final class CountryAdapter extends BaseAdapter
{
    private Context context;
    private List<String> countries;

    public CountryAdapter( Context context, List<String> countries )
    {
        this.context = context;
        this.countries = countries;
    }

    @Override
    public final int getCount()
    {
        return this.countries.size();
    }

    @Override
    public final Object getItem( int index )
    {
        return this.countries.get( index );
    }

    @Override
    public final long getItemId( int index )
    {
        return index;
    }

    @Override
    public final View getView( int position, View view, ViewGroup parent )
    {
        // Recycled rows are reused without inflating; because setCountry runs on every bind, a
        // reused FlagView is handed the current position's country rather than keeping the old
        // one.
        if( view == null )
            view = LayoutInflater.from( this.context ).inflate( R.layout.country_row, null );

        CountryHolder holder = new CountryHolder();
        holder.flagView = view.findViewById( R.id.flag_flagview );
        holder.flagView.setCountry( this.countries.get( position ) );

        return view;
    }

    public final class CountryHolder
    {
        FlagView flagView;
    }
}
