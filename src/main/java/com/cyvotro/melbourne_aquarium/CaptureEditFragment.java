/*
 * Shared base for the capture editors: onCreateView inflates one layout, wires Save and Delete to
 * onClick, then asks the subclass through showCapture to reveal its own view and hand back the
 * stored title and description. Subclasses set their capture object in showCapture, so save and
 * delete rely on it having run first.
 */
package com.cyvotro.melbourne_aquarium;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import com.cyvotro.melbourne_aquarium.nav_drawer.NavDrawerBaseActivity;

import java.io.IOException;

/**
 * Edits a capture held by the drawer activity: shows it, takes a title and a description,
 * then saves or deletes it, closes the tool and refreshes the collection list; a save that fails stays open.
 */
public abstract class CaptureEditFragment extends Fragment implements View.OnClickListener {

    /**
     * Set in onCreateView; subclasses read their capture holders from it.
     */
    protected NavDrawerBaseActivity activity;
    private EditText editTitle;
    private EditText editDescription;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        activity = (NavDrawerBaseActivity) getActivity();
        View rootView = inflater.inflate(R.layout.fragment_capture_edit, container, false);

        editTitle = (EditText) rootView.findViewById(R.id.editCaptureTitle);
        editDescription = (EditText) rootView.findViewById(R.id.editCaptureDescription);
        rootView.findViewById(R.id.buttonCaptureSave).setOnClickListener(this);
        rootView.findViewById(R.id.buttonCaptureDelete).setOnClickListener(this);

        // The array must hold at least two entries, title then description; a null entry leaves
        // that field empty.
        String[] fields = showCapture(rootView);
        if (fields[0] != null) {
            editTitle.setText(fields[0]);
        }
        if (fields[1] != null) {
            editDescription.setText(fields[1]);
        }
        return rootView;
    }

    /**
     * shows the capture in the layout
     * @return its saved title and description
     */
    protected abstract String[] showCapture(View rootView);

    protected abstract void save(String title, String description) throws IOException;

    protected abstract void delete();

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.buttonCaptureSave:
                try {
                    save(editTitle.getText().toString(), editDescription.getText().toString());
                } catch (IOException e) {
                    Toast.makeText(activity, R.string.no_external_storage, Toast.LENGTH_LONG).show();
                    // Returning here skips closing the tool, so the user keeps the typed text
                    // after a failed save.
                    return;
                }
                break;
            case R.id.buttonCaptureDelete:
                delete();
                break;
            default:
                // Ids other than Save and Delete leave the tool open.
                return;
        }
        activity.closeToolFragment();
        // Only the collection screen lists captures, so only it is refreshed.
        if (activity instanceof CollectionActivity) {
            ((CollectionActivity) activity).updateFileList();
        }
    }
}
