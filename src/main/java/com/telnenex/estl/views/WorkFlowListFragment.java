/*
 * Shows workflows in a list and opens WorkflowActivity for the tapped one. The list is filled only
 * when a WORK_FLOW_LIST event reaches onEventReceived; a tap reads the row's ViewHolder and passes
 * its workflow as the "workflow" extra.
 */
package com.telnenex.estl.views;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.telnenex.estl.R;
import com.telnenex.estl.channel.Event;
import com.telnenex.estl.controllers.WorkflowActivity;
import com.telnenex.estl.model.dao.WORKFLOW;
import com.telnenex.estl.views.adapters.WorkflowAdapter;

import java.util.List;

public class WorkFlowListFragment extends BaseFragment {

    ListView listView;

    WorkflowAdapter adapter;



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {






        parentLayout = (ViewGroup)inflater.inflate(R.layout.workflow_list_layout, container, false);

        listView = (ListView) parentLayout.findViewById(R.id.listView);

        // A new adapter is made every time the view is created, so the list is empty until the
        // next WORK_FLOW_LIST event.
        adapter =new WorkflowAdapter(getContext());

        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                WorkflowAdapter.ViewHolder holder = (WorkflowAdapter.ViewHolder) view.getTag();

                Intent intent = new Intent(getActivity(), WorkflowActivity.class);
                intent.putExtra("workflow", holder.workflow);
                WorkFlowListFragment.this.startActivity(intent);

            }
        });
        return parentLayout; //return the parent view that you just inflated
    }

    @Override
    public void onEventReceived(Event event) {
        // Events arriving before the view exists, while adapter is null, are dropped, as are all
        // other event types. event.array[0] is taken as the workflow list.
        if (event.typeOfEvent == Event.TYPE.WORK_FLOW_LIST && adapter != null)
            adapter.refreshList((List<WORKFLOW>) event.array[0]);
    }
}
