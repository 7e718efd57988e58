/*
 * Shows a fragment with a single-choice list of conservation statuses, marking the one whose
 * 1-based id arrives in the "conservationStatusValueId" argument. onCreateView inflates the
 * layout, stores that id and makes the root swallow touches. onActivityCreated then finds the
 * close control and the list through the activity and fills the list from application-wide arrays,
 * so it needs the id that onCreateView stored.
 */
package com.cyvotro.melbourne_aquarium;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.cyvotro.melbourne_aquarium.globals.ApplicationGlobals;
import com.cyvotro.melbourne_aquarium.helpers.ConservationStatusListAdapter;

public class ConservationStatusFragment extends Fragment {


    private static final String TAG ="ConservationStatusFrag";

    ListView list;
    /**
     * Stays 0 when no arguments bundle is given, which makes the row index computed below -1.
     */
    private int conservationStatusValueId;



    /**
     * onCreate
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    /**
     * On Create View
     * @param inflater
     * @param container
     * @param savedInstanceState
     * @return
     */
    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_conservation_status, container, false);

        Bundle bundle = this.getArguments();
        if (bundle != null) {

            // getInt returns 0 when the key is absent.
            conservationStatusValueId = bundle.getInt("conservationStatusValueId");
        }

        // Consume touches so they don't reach the views underneath
        rootView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        rootView.setClickable(true);

        return rootView;

    }


    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);



        // The cast assumes the app's Application class is ApplicationGlobals, which holds the
        // status text and icon arrays.
        final ApplicationGlobals appglobals= (ApplicationGlobals)getActivity().getApplication();


        RelativeLayout includeClose = (RelativeLayout)getActivity().findViewById(R.id.includeClose);

        includeClose.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pops the most recent back-stack transaction to close the screen.
                getActivity().getSupportFragmentManager().popBackStack();

            }
        });


        ConservationStatusListAdapter adapter;

        adapter = new ConservationStatusListAdapter(getActivity(),appglobals.conservationStatusText, appglobals.conservationStatusIconID, conservationStatusValueId);


        list= (ListView)getActivity().findViewById(R.id.list);
        list.setAdapter(adapter);
        // Single-choice mode lets setItemChecked mark exactly one row.
        list.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);
        // Ids are 1-based and list positions are 0-based, so id 3 scrolls to and checks row 2.
        list.setSelection(conservationStatusValueId-1);
        list.setItemChecked(conservationStatusValueId - 1, true);

    }

}
