/*
 * Adapter for an ExpandableListView that shows files as groups with child rows, each drawn from a
 * string map's NAME, LEN and DATE keys. groups and children are parallel lists: children.get(i)
 * holds the rows of groups.get(i). A group's check mark follows its expanded state, and the same
 * state is written back into the group map under CHECK. IDs pack group and child positions into
 * one long.
 */
package com.calnerix.EntitySensorPro;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckedTextView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public final class FileListAdapter extends BaseExpandableListAdapter {
	private Context context;
	private List<Map<String,String>> groups;
	private List<List<Map<String,String>>> children; 
	private ArrayList<Integer> checkedGroups;
	private LayoutInflater inflater;
	
    public FileListAdapter(Context context, 
    	    	           List<Map<String,String>> groups,
    	    	           List<List<Map<String,String>>> children) {
        this.context = context;
        this.groups=groups;
        this.children=children;
        checkedGroups=new ArrayList<Integer>();
        inflater = LayoutInflater.from(context);
    }
    
	public final Map<String,String> getChildItem(int groupPosition, int childPosition) {
		// Out-of-range positions give null instead of throwing; negative positions are not
		// checked.
		if (groupPosition>=children.size()) return null;
		if (childPosition>=children.get(groupPosition).size()) return null;
	    return children.get(groupPosition).get(childPosition);
    }
	
    public final long getChildId(int groupPosition, int childPosition) {
        // For example, group 2 child 5 gives 2053. IDs stay distinct only while a group has fewer
        // than 1024 children.
        return (groupPosition * 1024) + childPosition; // Max 1024 children per group
    }

    public final View getChildView(int groupPosition, int childPosition, boolean isLastChild,
            View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Inflates only when no recycled view is given. A recycled row keeps its old text when
            // the item is null.
            convertView = inflater.inflate(R.layout.list_item_evp, parent, false);
        }

        Map<String,String> audItem=getChildItem(groupPosition,childPosition);
        if (audItem != null) {
	        TextView name=(TextView)convertView.findViewById(R.id.txtAudFileName);
	        TextView size=(TextView)convertView.findViewById(R.id.txtAudSize);
	        TextView date=(TextView)convertView.findViewById(R.id.txtAudDate);
	        
	        name.setText(audItem.get("NAME"));
	        size.setText(audItem.get("LEN"));
	        date.setText(audItem.get("DATE"));
        }
        return convertView;
    }

    public final int getChildrenCount(int groupPosition) {
    	try {
            // A missing group, or any other exception, counts as zero children.
            return children.get(groupPosition).size();
    	} catch (Exception ex) {
    		return 0;
    	}
    }

	public final Map<String, String> getGroupItem(int groupPosition) {
		if (groupPosition >= groups.size()) return null;
		return groups.get(groupPosition);
	}

    public final int getGroupCount() {
        return groups.size();
    }

    public final void onGroupExpanded(int groupPosition) {    }

    public final void onGroupCollapsed(int groupPosition) {    }

    public final long getGroupId(int groupPosition) {
        // A group's ID equals its first child's, e.g. group 2 gives 2048, the same as
        // getChildId(2, 0).
        return groupPosition * 1024; // To be consistent with getChildId
    }

    public final View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.file_row_multi, parent, false);
        }

        Map<String,String> group=getGroupItem(groupPosition);
        if (group != null) {
	        CheckedTextView txtGroupName = ((CheckedTextView) convertView.findViewById(R.id.txtFDFileRow));
	        TextView txtGroupSize = ((TextView) convertView.findViewById(R.id.txtFDSizeRow));
	        TextView txtGroupDate = ((TextView) convertView.findViewById(R.id.txtFDAudioRow));   

	        txtGroupName.setText(group.get("NAME"));
	        txtGroupSize.setText(group.get("LEN"));
	        txtGroupDate.setText(group.get("DATE"));
	        
	        txtGroupName.setChecked(isExpanded);
	        
	        // Stores "true" or "false" in the caller's map each time the row is drawn, so CHECK
	        // holds the last drawn state.
	        group.put("CHECK",String.valueOf(isExpanded));
        }
        return convertView;
    }

    public final boolean hasStableIds() {
        return true;
    }

    public final boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

	@Override
	public final Object getChild(int groupPosition, int childPosition) {
		return getChildItem(groupPosition, childPosition);
	}

	@Override
	public final Object getGroup(int groupPosition) {
		return getGroupItem(groupPosition);
	}
}
