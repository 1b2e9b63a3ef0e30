/*
 * Feeds an ExpandableListView from a list of units and a map from a unit key to its tasks. Each
 * unit is a group and its tasks are the children. tasksOf joins the two by looking up the unit's
 * getI() value in the map, and a missing entry counts as no tasks. Child rows show the task's
 * description and show the "new" image for tasks that are not marked. Both collections are held by
 * reference, so a caller that changes them must notify the adapter.
 */
package com.allano.chori.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.allano.chori.android.R;
import com.allano.chori.android.model.Task;
import com.allano.chori.android.model.Unit;

import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Units with their tasks; an unread task is marked.
 */
public class TaskListAdapter extends BaseExpandableListAdapter {
    private final Context context;
    private final List<Unit> units;
    private final Map<Integer, List<Task>> tasks;

    public TaskListAdapter(Context context, List<Unit> units, Map<Integer, List<Task>> tasks) {
        this.context = context;
        this.units = units;
        this.tasks = tasks;
    }

    private List<Task> tasksOf(int group) {
        // If a unit's getI() gives 5 and the map has no key 5, the group gets an empty list and 0
        // children.
        List<Task> list = tasks.get(units.get(group).getI());
        return list == null ? Collections.<Task>emptyList() : list;
    }

    @Override
    public int getGroupCount() {
        return units.size();
    }

    @Override
    public int getChildrenCount(int group) {
        return tasksOf(group).size();
    }

    @Override
    public Unit getGroup(int group) {
        return units.get(group);
    }

    @Override
    public Task getChild(int group, int child) {
        return tasksOf(group).get(child);
    }

    @Override
    public long getGroupId(int group) {
        // Positions serve as ids; since hasStableIds is false, they need not survive data changes.
        return group;
    }

    @Override
    public long getChildId(int group, int child) {
        return child;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int group, boolean expanded, View view, ViewGroup parent) {
        // A recycled view is reused and only inflated when none is supplied.
        if (view == null) view = LayoutInflater.from(context).inflate(R.layout.item_task_unit, parent, false);
        ((TextView) view.findViewById(R.id.item_task_unit_tv)).setText(units.get(group).getName());
        return view;
    }

    @Override
    public View getChildView(int group, int child, boolean last, View view, ViewGroup parent) {
        if (view == null) view = LayoutInflater.from(context).inflate(R.layout.item_task, parent, false);
        Task task = getChild(group, child);
        ((TextView) view.findViewById(R.id.item_task_description_tv)).setText(task.getDescription());
        // Both branches set the visibility, so a recycled row never keeps a previous task's
        // marker.
        view.findViewById(R.id.item_task_new_iv).setVisibility(task.isMarked() ? View.GONE : View.VISIBLE);
        return view;
    }

    @Override
    public boolean isChildSelectable(int group, int child) {
        // Children must be selectable, or the list will not report clicks on task rows.
        return true;
    }
}
