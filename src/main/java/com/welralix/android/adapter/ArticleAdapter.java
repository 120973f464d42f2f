/*
 * Feeds a list with expandable article rows, one per NameValuePair, whose name becomes the
 * dropdown title and whose value becomes its content text. The list is a public field, so a caller
 * can swap it; getCount and getView read it afresh on each call, so a refresh is needed after any
 * swap.
 */
package com.welralix.android.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.welralix.R;
import com.welralix.android.vpn.NameValuePair;

import hakobastvatsatryan.DropdownTextView;

import java.util.List;

public final class ArticleAdapter extends BaseAdapter
{
    private Context context;
    public List<NameValuePair> articles;

    public ArticleAdapter( Context context, List<NameValuePair> articles )
    {
        this.context = context;
        this.articles = articles;
    }

    @Override
    public final int getCount()
    {
        return this.articles.size();
    }

    @Override
    public final Object getItem( int index )
    {
        return this.articles.get( index );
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
        ArticleHolder holder = new ArticleHolder();

        // Only a null view is inflated; a recycled row keeps its dropdown and just gets new title
        // and content text.
        if( view == null )
            view = LayoutInflater.from( this.context ).inflate( R.layout.article_row, null );

        holder.dropdownView = view.findViewById( R.id.article_dropdown );
        holder.dropdownView.setTitleText( this.articles.get( position ).name );
        holder.dropdownView.setContentText( this.articles.get( position ).value );

        return view;
    }

    public final class ArticleHolder
    {
        DropdownTextView dropdownView;
    }
}
