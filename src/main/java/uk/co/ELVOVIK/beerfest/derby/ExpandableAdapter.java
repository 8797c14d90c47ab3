/*
 * Drives a two-level checkbox list of Style groups and their Style children, keeping each item's
 * isChecked flag and the shared DataHolder.checkedChildren map (child id to parent id) in step.
 * The constructor copies the map's keys into an ordered list so that list positions index groups,
 * and it hooks expand and collapse events on the list view. Tapping a child box applies rules that
 * depend on the group id, while toggling a group box changes its children only while checkAll is
 * true. Each change ends with notifyDataSetChanged, so getGroupView and getChildView set the boxes
 * again from the model flags. expandSelections opens every group that already holds a checked
 * child.
 */
package uk.co.ELVOVIK.beerfest.derby;

import android.app.FragmentManager;
import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ExpandableListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class ExpandableAdapter extends BaseExpandableListAdapter {
	
	private Context mContext;
	private ExpandableListView mListView;
	/**
	 * Maps each group to its children; getChild hands out these same ArrayList instances, so flag
	 * changes made through them land in the model itself.
	 */
	private LinkedHashMap<Style, ArrayList<Style>> groupList;
	private ArrayList<Style> mainGroup;
	/**
	 * One slot per group: 1 once a group with children is expanded, 0 once it is collapsed.
	 */
	private int[] groupStatus;
	private LayoutInflater layoutInflater;
	/**
	 * While true, toggling a group box also sets or clears all of that group's children;
	 * getGroupView turns it off around its own setChecked call.
	 */
	private boolean checkAll = true;
	
	
	/**
	 * Returns the shared map itself, keyed by child id with the parent group id as the value.
	 */
	public HashMap<Integer, Integer> getSelectedChildren() {
		return DataHolder.checkedChildren;
	}

	public ExpandableAdapter(Context context, ExpandableListView listView,
			LinkedHashMap<Style, ArrayList<Style>> groupsList) {

		this.mContext = context;
		layoutInflater = (LayoutInflater) mContext.
				getSystemService(Context.LAYOUT_INFLATER_SERVICE); 
		this.groupList = groupsList;		
		// Sized from the map at construction, so its indexes line up with mainGroup positions only
		// while the group set is unchanged.
		groupStatus = new int[groupsList.size()];
		
		listView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
			@Override
			public void onGroupExpand(int groupPosition) {
				Style group = mainGroup.get(groupPosition);
				//expanding the about group shows the about dialog
				if(group.name == "About this App"){
					presentAboutView();
				}

				// Groups with no children keep their previous status value.
				if(groupList.get(group).size() > 0)
					groupStatus[groupPosition] = 1;
			}
		});

		listView.setOnGroupCollapseListener(new ExpandableListView.OnGroupCollapseListener() {
			@Override
			public void onGroupCollapse(int groupPosition) {
				Style group = mainGroup.get(groupPosition);
				//collapsing the about group shows the about dialog as well
				if(group.name == "About this App"){
					presentAboutView();
				}
				if(groupList.get(group).size() > 0)
					groupStatus[groupPosition] = 0;
			}
		});
		
		this.mListView = listView;
		
		// LinkedHashMap iteration keeps insertion order, so position n here is the n-th group
		// added to the map. The listeners above only read mainGroup when an event fires, after
		// this loop has run.
		mainGroup= new ArrayList<Style>();
		for (Map.Entry<Style, ArrayList<Style>> mapEntry : groupList.entrySet()) {
			mainGroup.add(mapEntry.getKey());
		}
	}
	
	public void presentAboutView(){
		FragmentManager fragManager;
		// The dialog needs an Activity's fragment manager; with any other context nothing is
		// shown.
		if(mContext instanceof MainActivity){
			fragManager = ((MainActivity)mContext).getFragmentManager();
			AboutView aboutDialog = new AboutView();
			aboutDialog.show(fragManager, "AboutView");
		}
	}
	
	public void expandSelections(){
		
		int mNoOfGroups = getGroupCount();
		
		// A group holding several checked children gets expandGroup called once for each of them;
		// no animation is used.
		for(int mGroupNo = 0; mGroupNo < mNoOfGroups; mGroupNo++){
			Style mGroup = getGroup(mGroupNo);
			ArrayList<Style> mGroupChildren = getChild(mGroup);
			
			for(Style mChild : mGroupChildren){
				if(mChild.isChecked)
					mListView.expandGroup(mGroupNo , false);
			}
		}
	}

	@Override
	public Style getChild(int groupPosition, int childPosition) {
		Style item = mainGroup.get(groupPosition);
		return groupList.get(item).get(childPosition);
	}
	
	/**
	 * Single-choice selection: the tapped option is checked and recorded, and every sibling is
	 * unchecked and removed from the shared map. With options A, B and C and B tapped, only B
	 * stays in checkedChildren.
	 */
	private void hasSelectedSort(Style selectedSort, Style parent){
			
			//ensure only 1 selection is possible in this group
			ArrayList<Style> mAllSortOptions = getChild(parent);
						
			for(Style child: mAllSortOptions){
				
				if(child == selectedSort){
					
					child.isChecked = true;
					DataHolder.checkedChildren.put(child.id, parent.id);
					mListView.getSelectedView();
					
				} else {
					child.isChecked = false;
					DataHolder.checkedChildren.remove(child.id);
				}
			}
			notifyDataSetChanged();
	}
	
	/**
	 * Runs when the tapped option was already checked: it stays checked and recorded, and all
	 * other options are cleared. The rebind after notifyDataSetChanged sets the box back to
	 * checked, so this group can never be left empty by a tap.
	 */
	private void hasDeselectedSort(Style selectedSort, Style parent){
		
		//ensure only 1 selection is possible in this group
		ArrayList<Style> mAllSortOptions = getChild(parent);
		
		for(Style child: mAllSortOptions){
			
			if(child == selectedSort){				
				if(child.isChecked){
					child.isChecked = true;
					DataHolder.checkedChildren.put(child.id, parent.id);
				}
			} else {
				child.isChecked = false;
				if(DataHolder.checkedChildren.containsKey(child.id))
					DataHolder.checkedChildren.remove(child.id);
			}
		}
		notifyDataSetChanged();
}
	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return 0;
	}

	@Override
	public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild,
			View convertView, ViewGroup parent) {

		ChildHolder holder;
		// Rows are recycled; a new view gets a holder stored in its tag, and a reused view gives
		// its holder back.
		if(convertView == null){
			convertView = layoutInflater.inflate(R.layout.group_item,null);
			holder = new ChildHolder();
			
			holder.cb = (CheckBox) convertView.findViewById(R.id.cb);
			holder.title = (TextView) convertView.findViewById(R.id.title);
			convertView.setTag(holder);
		} else {
			holder = (ChildHolder) convertView.getTag();
		}

		 final Style child = getChild(groupPosition, childPosition);
		
		// Removes any change listener left on a recycled box, so the setChecked call below does
		// not trigger old logic; taps are handled by the click listener instead.
		holder.cb.setOnCheckedChangeListener(null);
		holder.cb.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Style parentGroup = getGroup(groupPosition);
				
				//group 98 can only have 1 option checked
				//other groups can have multiple options
				if(parentGroup.id == 98){
					if(child.isChecked == false){
						hasSelectedSort(child, parentGroup);
					} else {
						hasDeselectedSort(child, parentGroup);
					}
						
				} else {
					if(parentGroup.id == 99 && !child.isChecked){
						//in group 99 the options 9992 and 9993 exclude each other
						ArrayList<Style> childList = getChild(parentGroup);
						
						// Example: ticking 9992 clears 9993's flag and map entry, records 9992 and
						// returns early, skipping the all-siblings check and the final toggle
						// below.
						if(child.id == 9992 || child.id == 9993){
							
							Style excludeOption = new Style();
							
							if(child.id == 9992){
								for (Style option: childList){
									if(option.id == 9993){
										option.isChecked = false;
										excludeOption = option;
										break;
									}
								}
							} else {
								for (Style option: childList){
									if(option.id == 9992){
										option.isChecked = false;
										excludeOption = option;
										break;
									}
								}
							}

							DataHolder.checkedChildren.remove(excludeOption.id);
							
							child.isChecked = true;
		
							DataHolder.checkedChildren.put(child.id, parentGroup.id);
							notifyDataSetChanged();
							return;
						}
					}
					// Example: in a group of three where two are already checked, ticking the
					// third finds no unchecked sibling, so the parent flag is set too.
					if(!child.isChecked){
						//check all of its siblings and mark the parent as checked if they all are
						ArrayList<Style> childValues = getChild(parentGroup);
						int childIndex = childValues.indexOf(child);
						boolean isAllChildClicked = true;

						for(int i = 0; i < childValues.size(); i++){
							if(i != childIndex){
								Style siblings = childValues.get(i);
								if(!siblings.isChecked){
									isAllChildClicked = false;
									DataHolder.checkedChildren.put(child.id, parentGroup.id);
									break;
								}	
							}
						}
						
						if(isAllChildClicked){
							parentGroup.isChecked = true;
							if(!DataHolder.checkedChildren.containsKey(child.id)){
								DataHolder.checkedChildren.put(child.id, parentGroup.id);
							}
							checkAll = false;
						}
					}else{
						// Unchecking any child of a fully checked group also clears the group's
						// flag, since the group is no longer complete.
						if(parentGroup.isChecked){
							parentGroup.isChecked = false;
							checkAll = false;
							DataHolder.checkedChildren.remove(child.id);
						} else {
							checkAll = true;
							DataHolder.checkedChildren.remove(child.id);
						}
					}
					notifyDataSetChanged();
					// The child's own flag is toggled last, after the map and parent have been
					// updated from its old value.
					if(child.isChecked){
						child.isChecked = false;
					} else {
						child.isChecked = true;
					}
				}	
			}
		});
		
		// The box always shows the model flag, so taps that the rules reject are undone on the
		// next rebind.
		holder.cb.setChecked(child.isChecked);
		holder.title.setText(child.name);
		
		return convertView;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		Style item = mainGroup.get(groupPosition);
		return groupList.get(item).size();
	}

	@Override
	public Style getGroup(int groupPosition) {
		return mainGroup.get(groupPosition);
	}

	@Override
	public int getGroupCount() {
		return mainGroup.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return 0;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, 
			ViewGroup parent) {
		final Style groupItem = getGroup(groupPosition);
		
		final GroupHolder groupHolder;
		
		if(convertView == null){
			convertView = layoutInflater.inflate(R.layout.group_list,null);
			groupHolder = new GroupHolder();
			
			groupHolder.cb = (CheckBox) convertView.findViewById(R.id.cb);
			groupHolder.title = (TextView) convertView.findViewById(R.id.title);
			convertView.setTag(groupHolder);
		} else {
			groupHolder = (GroupHolder) convertView.getTag();
		}

		groupHolder.title.setText(groupItem.name);
		// Group ids 91 to 99 (such as the single-choice group 98 and group 99) hide their group
		// box, so they can only be changed through their children.
		if(groupItem.id > 90 && groupItem.id < 100){
			groupHolder.cb.setVisibility(View.INVISIBLE);
		}else{
			groupHolder.cb.setVisibility(View.VISIBLE);
		}
		
		//checking the group checks or unchecks all of its children
		groupHolder.cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override 
			public void onCheckedChanged(CompoundButton buttonView,	boolean isChecked) {
				// When checkAll is false only the group's own flag changes and its children keep
				// their state.
				if(checkAll){
					ArrayList<Style> childItems = getChild(groupItem);
					for(Style children : childItems){
						children.isChecked = isChecked;
						if(isChecked) {
							DataHolder.checkedChildren.put(children.id, groupItem.id);
						} else {
							DataHolder.checkedChildren.remove(children.id);
						}
					}
					notifyDataSetChanged();
				}
					
				groupItem.isChecked = isChecked;
				notifyDataSetChanged();
				
				// Sets checkAll back to true 50 ms later, on the main thread, in case it was left
				// false by a child tap.
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						if(!checkAll){
							checkAll = true;
						}
					}
				}, 50L);
			}
		});
		
		//the group checkbox is only checked when all of its children are checked
		Boolean parentChecked = true;
		// A group with no children counts as fully checked, so its box shows checked.
		ArrayList<Style> childItem = getChild(groupItem);
		for(Style children : childItem){
			if(!children.isChecked)
				parentChecked = false;
		}
		//binding the row shows the group's state and leaves its children as they are
		checkAll = false;
		groupHolder.cb.setChecked(parentChecked);
		checkAll = true;
		return convertView;
	}
	
	/**
	 * Returns null for a Style that is not a key of the map, and callers that loop over the result
	 * would fail on it.
	 */
	private ArrayList<Style> getChild(Style group){
		return groupList.get(group);
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}
	
	private class GroupHolder {
		public CheckBox cb; 
		public TextView title;
	}
	
	private class ChildHolder {
		public CheckBox cb; 
		public TextView title;
	}

}
