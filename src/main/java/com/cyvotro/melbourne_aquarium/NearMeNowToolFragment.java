package com.cyvotro.melbourne_aquarium;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.cyvotro.melbourne_aquarium.globals.ApplicationGlobals;
import com.cyvotro.melbourne_aquarium.helpers.LoadPinboardTask;
import com.cyvotro.melbourne_aquarium.helpers.NearMeNowToolAdapter;
import com.cyvotro.melbourne_aquarium.item_models.SiteBeacon;

/**
 * Shows the near-me-now count and a grid of in-range beacons. A tapped beacon is handed to the
 * host activity to load its pinboard.
 */
public class NearMeNowToolFragment extends Fragment implements View.OnClickListener, AdapterView.OnItemClickListener {
    ApplicationGlobals appglobals;
    protected TextView textToolMenuBeaconCount;
    protected GridView gridBeacon;
    private static final String TAG = "NearMeNowToolFragment";
    protected TextView textToolFragmentBeaconCount;
    private Activity activity;
    private LoadPinboardTask.LoadPinboardInterface mCallback;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.near_me_now_tool, container, false);
        appglobals = (ApplicationGlobals) getActivity().getApplication();
        activity = getActivity();

        // If beacon support never created the list, the count keeps its layout default.
        if (appglobals.nearMeNowBeaconsList != null) {
            textToolFragmentBeaconCount = (TextView) rootView.findViewById(R.id.textToolFragmentBeaconCount);
            textToolFragmentBeaconCount.setText(String.valueOf(appglobals.nearMeNowBeaconsList.size()));
        }

        rootView.setOnClickListener(this);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The badge and grid belong to the activity layout, not this fragment's view. Both must
        // exist there, or the calls below throw.
        textToolMenuBeaconCount = (TextView) getActivity().findViewById(R.id.textToolMenuBeaconCount);
        textToolMenuBeaconCount.setOnClickListener(this);

        gridBeacon = (GridView) getActivity().findViewById(R.id.gridBeaconTool);
        gridBeacon.setVisibility(View.VISIBLE);
        // The adapter is given the shared list as-is, which may be null.
        gridBeacon.setAdapter(new NearMeNowToolAdapter(getActivity(), appglobals.nearMeNowBeaconsList));
        gridBeacon.setOnItemClickListener(this);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        }
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {

        final View rootProgressView =
                getActivity().findViewById(R.id.pinboard_progress);
        // Taps are ignored while the pinboard progress view is visible, so only one load runs at a
        // time.
        if (rootProgressView.getVisibility() != View.VISIBLE) {


            switch (parent.getId()) {

                case R.id.gridBeaconTool:
                    // position is used directly as an index into the shared list.
                    SiteBeacon selectedBeacon = appglobals.nearMeNowBeaconsList.get(position);

                    appglobals.selectedTopicName = selectedBeacon.getName();

                    mCallback.loadPinboard("beacon", selectedBeacon);
                    break;


                default:
                    break;

            }
        } // end of if not showing progress spinner

    }




    @Override
    @TargetApi(23)
    public void onAttach(Context context) {
        super.onAttach(context);
        // activity is kept if it is already set; otherwise it is taken from the context.
        if (activity == null) {
            activity = (Activity) context;
        }
        // This makes sure that the container activity has implemented
        // the callback interface. If not, it throws an exception
        try {
            mCallback = (LoadPinboardTask.LoadPinboardInterface) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement LoadPinboardTask.LoadPinboardInterface");
        }

    }


    // onAttach(Context) is api 23
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // Checking before the cast lets the exception message name the activity.
        if (!(activity instanceof LoadPinboardTask.LoadPinboardInterface)) {
            throw new ClassCastException(activity.toString()
                    + " must implement LoadPinboardTask.LoadPinboardInterface");
        }
        mCallback = (LoadPinboardTask.LoadPinboardInterface) activity;


    }
}
