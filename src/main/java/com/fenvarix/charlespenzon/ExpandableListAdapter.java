/*
 * Presents a list of State objects as expandable groups, each with its locations as children.
 * Counts, items and ids all index into the same states list passed to the constructor. The two
 * view methods inflate a row and set its text from stateName or the child's locationName.
 */
package com.fenvarix.charlespenzon;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.fenvarix.charlespenzon.pojos.State;

import java.util.List;

public class ExpandableListAdapter extends BaseExpandableListAdapter {
     
   

	Context context;
    
    /**
     * Kept by reference, so later changes to the caller's list show up in the next count or view
     * query.
     */
    List<State> states;
     
    public ExpandableListAdapter( List<State> states, Context context){
        
        this.context = context;
        this.states = states;
    }

       @Override
        public int getGroupCount() {
            return states.size();
        }
       
       @Override
       public int getChildrenCount(int groupPosition) {
                // Throws if groupPosition is out of range or that state's locations is null.
                return states.get(groupPosition).locations.size();
        }
        @Override
        public Object getGroup(int groupPosition) {
                return states.get(groupPosition);
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
                return states.get(groupPosition).locations.get(childPosition);
        }

        @Override
        public long getGroupId(int groupPosition) {
                // Ids are just positions, in line with hasStableIds returning false: after the
                // list changes, the same id can refer to a different item.
                return groupPosition;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
                // Child ids restart at 0 in each group, so they are unique only within one group.
                return childPosition;
        }

        @Override
        public boolean hasStableIds() {
                return false;
        }

        @Override
        public View getGroupView(final int groupPosition, final boolean isExpanded, View convertView, ViewGroup parent) {
			
         
         // A fresh row is inflated on each call and replaces whatever convertView held.
         convertView = ((LayoutInflater) context
                  .getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
                  R.layout.list_group, null);
         

             TextView lblListHeader = (TextView) convertView.findViewById(R.id.lblListHeader);
             lblListHeader.setText(states.get(groupPosition).stateName);
             // Prints the group name to standard output each time the row is built.
             System.out.println(states.get(groupPosition).stateName);

              
             return convertView;
                  
        }

        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
         
         convertView = ((LayoutInflater) context
                  .getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
                  R.layout.list_item, null);
         

             TextView lblListHeader = (TextView) convertView.findViewById(R.id.lblListItem);
             
             lblListHeader.setText(states.get(groupPosition).locations.get(childPosition).locationName);

                        
             
             return convertView;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
                // Every child row reports as selectable, so child clicks are delivered for all of
                // them.
                return true;
        }
}
