/*
 * Backs a list of selectable apps: each row shows an AppItem's label, its icon and a check box
 * that mirrors its selected flag. The adapter only reads the selected flag, so whatever toggles it
 * must refresh the list for the row to change. Rows come from the shared Vector by position, and
 * positions double as item ids.
 */
package com.welralix.android.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.welralix.R;
import com.welralix.android.vpn.AppItem;

import java.util.Vector;

public final class AppSelectAdapter extends BaseAdapter
{
    private Context context;
    private Vector<AppItem> apps;

    public AppSelectAdapter(Context context, Vector<AppItem> apps)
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
    public final int getItemViewType( int index )
    {
        return index;
    }

    @SuppressLint( "InflateParams" )
    @Override
    public final View getView( int position, View view, ViewGroup parent )
    {
        // A new holder is made on every call; it only groups the lookups below and is not kept
        // with the view.
        AppSelectHolder holder = new AppSelectHolder();

        if( view == null )
            view = LayoutInflater.from( this.context ).inflate( R.layout.application_row, null );

        AppItem item = this.apps.get( position );

        holder.nameView = view.findViewById( R.id.name );
        holder.iconView = view.findViewById( R.id.icon );
        holder.checkBox = view.findViewById( R.id.checkbox );

        holder.nameView.setText( item.label );
        holder.iconView.setImageDrawable( item.icon );

        // Both branches set the check box and the text color because a recycled row keeps whatever
        // state its previous item left; selected rows get the accent color and the others dark
        // gray.
        if( item.selected  )
        {
            holder.checkBox.setChecked( true );
            holder.nameView.setTextColor( this.context.getResources().getColor( R.color.accent ) );
        }
        else
        {
            holder.checkBox.setChecked( false );
            holder.nameView.setTextColor( this.context.getResources().getColor( android.R.color.darker_gray ) );
        }

        return view;
    }

    public final class AppSelectHolder
    {
        TextView nameView;
        ImageView iconView;
        CheckBox checkBox;
    }
}
