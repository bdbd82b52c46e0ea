/*
 * Lists HelpFragment's helpTitles with the matching helpContents entry under each. Tapping the row
 * or its arrow switches it between collapsed and expanded. That state lives as a Boolean tag on
 * the content view, and the arrow's selected state shows it.
 */
package com.zenlanor.clock;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

final class HelpFragmentAdapter extends BaseAdapter {

    final HelpFragment fragment;
    Context context;

    public HelpFragmentAdapter(HelpFragment fragment, Context context) {
        this.fragment = fragment;
        this.context = context;
    }

    /* (non-Javadoc)
     * @see android.widget.Adapter#getCount()
     */
    @Override
    public int getCount() {
        return HelpFragment.helpTitles.length;
    }

    /* (non-Javadoc)
     * @see android.widget.Adapter#getItem(int)
     */
    @Override
    public Object getItem(int position) {
        return HelpFragment.helpTitles[position];
    }

    /* (non-Javadoc)
     * @see android.widget.Adapter#getItemId(int)
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    /* (non-Javadoc)
     * @see android.widget.Adapter#getView(int, android.view.View, android.view.ViewGroup)
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Inflated without a parent. A fresh row gets one click listener that closes over its
        // title, content and arrow views.
        LayoutInflater inflater = LayoutInflater.from(context);
        final FragmentHelpHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.help_list_item, null);
            holder = new FragmentHelpHolder(this);
            holder.titleView = (TextView)convertView.findViewById(R.id.help_text_title);
            final TextView titleView = holder.titleView;
            holder.contentView = (TextView)convertView.findViewById(R.id.help_text_content);
            final TextView contentView = holder.contentView;
            holder.arrowView = convertView.findViewById(R.id.arrow);
            final View arrowView = holder.arrowView;
            final View.OnClickListener toggle = new View.OnClickListener(){

                @Override
                public void onClick(View v) {
                    Object tag = contentView.getTag();
                    // No tag yet counts as collapsed, so the first tap expands: the flag becomes
                    // false, the content is multi-line, the title takes up to 10 lines and the
                    // arrow is selected. Tapping again collapses to a single content line and a
                    // 2-line title.
                    boolean bCollapsed = tag == null || ((Boolean)tag);
                    bCollapsed = !bCollapsed;
                    contentView.setTag(bCollapsed);
                    contentView.setSingleLine(bCollapsed);
                    if (bCollapsed) {
                        titleView.setMaxLines(2);
                    } else {
                        titleView.setMaxLines(10);
                    }
                    arrowView.setSelected(!bCollapsed);
                }};
            convertView.setOnClickListener(toggle);
            // The arrow is also wired to the same listener, so tapping it toggles too.
            arrowView.setOnClickListener(toggle);
            convertView.setTag(holder);
        } else {
            holder = (FragmentHelpHolder)convertView.getTag();
        }
        // Title and content are set on every bind; a reused row keeps whatever expanded flag its
        // tag holds.
        holder.titleView.setText(HelpFragment.helpTitles[position]);
        holder.contentView.setText(HelpFragment.helpContents[position]);
        return convertView;
    }
}
