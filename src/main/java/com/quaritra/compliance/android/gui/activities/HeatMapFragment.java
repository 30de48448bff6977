/*
 * Lets the user place points on a heat-map image for one audit answer and writes them into that
 * answer. replaceWithFragment packs the answer, question and auditee ids plus the current points
 * into arguments and shows the fragment on the back stack. onCreateView takes the AuditAnswer from
 * the audit screen's AuditBundle, picks the background and marker bitmaps, and wires three
 * buttons. OK turns the points into text in the answer value, posts the answer on the application
 * event bus and pops back. Cancel only pops. Clear empties both the points and the answer value at
 * once, so a later Cancel keeps the answer cleared.
 */
package com.quaritra.compliance.android.gui.activities;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PointF;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.fragment.app.FragmentManager;

import com.quaritra.compliance.android.CmoApplication;
import com.quaritra.compliance.android.R;
import com.quaritra.compliance.android.bundles.AuditBundle;
import com.quaritra.compliance.android.database.entities.Answer;
import com.quaritra.compliance.android.database.entities.Audit;
import com.quaritra.compliance.android.database.entities.AuditAnswer;
import com.quaritra.compliance.android.database.entities.AuditAnswerWrapper;
import com.quaritra.compliance.android.database.entities.Auditee;
import com.quaritra.compliance.android.database.helpers.AnswerHelper;
import com.quaritra.compliance.android.database.helpers.AuditAnswerHelper;
import com.quaritra.compliance.android.database.helpers.AuditeeHelper;
import com.quaritra.compliance.android.gui.fragments.PerformAuditFragment;
import com.quaritra.compliance.android.gui.fragments.RegisteredFragment;
import com.quaritra.compliance.android.gui.utils.Fragments;
import com.quaritra.compliance.android.gui.views.HeatMapView;
import com.google.common.base.Joiner;
import com.google.common.base.Strings;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

public class HeatMapFragment extends RegisteredFragment {

    public static final String TAG = HeatMapFragment.class.getSimpleName();

    private static final String EXTRA_AUDIT_ANSWER_ID
            = "com.quaritra.compliance.android.intent.extra.AUDIT_ANSWER_ID";

    private static final String EXTRA_AUDIT_QUESTION_ID
            = "com.quaritra.compliance.android.intent.extra.AUDIT_QUESTION_ID";

    private static final String EXTRA_AUDITEE_ID
            = "com.quaritra.compliance.android.intent.extra.AUDITEE_ID";

    private static final String EXTRA_POINTS
            = "com.quaritra.compliance.android.intent.extra.POINTS";

    private HeatMapView heatMapView;

    private String auditeeId;

    /**
     * The list last given to heatMapView.setPoints; OK converts this field's list into the answer
     * text.
     */
    private ArrayList<PointF> points;

    /**
     * Taken from the AuditBundle by question and answer id, not loaded from the database by this
     * fragment.
     */
    private AuditAnswer auditAnswer;

    /**
     * Needs a non-null audit and wrapper; answerValue may be null, and onCreateView then starts
     * from an empty list.
     */
    public static void replaceWithFragment(FragmentManager fragmentManager, Audit audit, AuditAnswerWrapper auditAnswerWrapper, ArrayList<PointF> answerValue, int fragmentContainerId) {
        Bundle args = new Bundle();
        args.putString(EXTRA_AUDIT_ANSWER_ID, auditAnswerWrapper.auditAnswerId);
        args.putString(EXTRA_AUDIT_QUESTION_ID, auditAnswerWrapper.auditQuestionId);
        args.putString(EXTRA_AUDITEE_ID, audit.auditeeId);
        args.putParcelableArrayList(EXTRA_POINTS, answerValue);
        HeatMapFragment fragment = new HeatMapFragment();
        fragment.setArguments(args);
        Fragments.replaceAddingToBackStack(fragmentManager, fragmentContainerId, fragment, TAG);
    }

    /**
     * Only defers to the superclass.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, final Bundle savedInstanceState) {
        Timber.i("HeatMapFragment: onCreateView()");

        final View view = inflater.inflate(R.layout.activity_heat_map, container, false);
        Bundle arguments = getArguments();
        auditeeId = arguments.getString(EXTRA_AUDITEE_ID);
        // The audit screen must still be registered under PerformAuditFragment.TAG in the parent
        // fragment manager, otherwise the lookup chain throws NullPointerException.
        auditAnswer = getAuditAnswer(arguments);

        heatMapView = view.findViewById(R.id.heatMap);
        points = arguments.getParcelableArrayList(EXTRA_POINTS);

        // A missing points argument becomes an empty list, so the view and the OK conversion
        // always get a list.
        if(points == null) {
            points = new ArrayList<>();
        }

        heatMapView.setPoints(points);

        // Runs after heatMapView is bound, since every bitmap branch draws into it.
        loadBitmaps(auditAnswer);
        heatMapView.setEditable(true);

        /* set onClick listeners to controls */
        Button cancel = (Button) view.findViewById(R.id.cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FragmentManager fm = getParentFragmentManager();
                fm.popBackStack();
            }
        });

        Button ok = (Button) view.findViewById(R.id.ok);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Nothing in this listener writes to the database; storing the changed answer is
                // left to event-bus subscribers.
                auditAnswer.setAnswerValue(getPreparedPoints());
                FragmentManager fm = getParentFragmentManager();
                CmoApplication.getInstance().getEventBus().post(auditAnswer);
                fm.popBackStack();
            }

            // Each point becomes "x y" and points are joined by ';': the points (1.5, 2.0) and
            // (3.0, 4.25) give "1.5 2.0;3.0 4.25". An empty list gives "", the same value
            // resetValue writes.
            private String getPreparedPoints() {
                Iterator<PointF> iterator = points.iterator();
                int n = points.size();
                if(n > 0) {
                    String[] strlist = new String[n];
                    for(int i = 0; i < n && iterator.hasNext(); i++) {
                        PointF pt = iterator.next();
                        strlist[i]= pt.x + " " + pt.y;
                    }
                    return Joiner.on(';').join(strlist);
                }
                return "";
            }
        });

        Button clear = (Button) view.findViewById(R.id.clear);
        clear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                resetValue();
            }
        });
        return view;
    }

    /**
     * Saves the audit answer to the DB
     * throws {@link IllegalStateException} in case saving fails
     */
    private void saveAuditAnswer() {
        try {
            // A helper IllegalStateException is rethrown with a heat-map message, keeping the
            // original as its cause.
            AuditAnswerHelper.getInstance().createOrUpdate(auditAnswer);
        } catch (IllegalStateException e) {
            throw new IllegalStateException("cannot save heatmap", e);
        }
    }
    /**
     * The background is the auditee's uploaded heat map when the answer's JSON sets
     * IsUseAuditeeHeatmap and the auditee has an uploaded file ID; otherwise it is the answer's
     * local heat-map file. In each branch a missing file or a decode exception falls back to the
     * bundled default, and the marker is resolved the same way from localMarkerPath.
     */
    private void loadBitmaps(AuditAnswer auditAnswer) {
        Answer answer = AnswerHelper.getInstance().queryForId(auditAnswer.answerId);
        boolean useAuditeeHeatmap;
        try {
            JSONObject jsonObject = new JSONObject(answer.answerValues);
            // Unparsable JSON, or a missing or non-boolean key, throws JSONException and counts as
            // false, which selects the answer's own image.
            useAuditeeHeatmap = jsonObject.getBoolean("IsUseAuditeeHeatmap");
        } catch (JSONException e) {
            e.printStackTrace();
            useAuditeeHeatmap = false;
        }
        Auditee auditee = AuditeeHelper.getInstance().getByAuditeeId(auditeeId);
        if(useAuditeeHeatmap && auditee.heatmapUploadedFileID != null) {
            File heatMapFile = loadHeatMapBitmap(auditee.heatmapFilePath);
            if(heatMapFile != null && heatMapFile.exists()) {
                try {
                    Bitmap bitmap = BitmapFactory.decodeFile(heatMapFile.getPath());
                    heatMapView.setHeatMapBitMap(bitmap);
                } catch (Exception e) {
                    Timber.e(e, "cannot load heatMap bitmap.");
                    Timber.d("Loading defult heatMap bitmap");
                    loadDefaultHeatMapBitmap();
                }
            } else loadDefaultHeatMapBitmap();
        } else {
            File heatMapFile = loadHeatMapBitmap(answer.localHeatMapPath);
            if(heatMapFile != null && heatMapFile.exists()) {
                try {
                    Bitmap bitmap = BitmapFactory.decodeFile(heatMapFile.getPath());
                    heatMapView.setHeatMapBitMap(bitmap);
                } catch (Exception e) {
                    Timber.e(e, "cannot load heatMap bitmap.");
                    Timber.d("Loading defult heatMap bitmap");
                    loadDefaultHeatMapBitmap();
                }
            } else loadDefaultHeatMapBitmap();
        }
        File markerFile = loadHeatMapBitmap(answer.localMarkerPath);
        if(markerFile != null && markerFile.exists()) {
            try {
                Bitmap bitmap = BitmapFactory.decodeFile(markerFile.getPath());
                heatMapView.setPinBitMap(bitmap);
            }catch (Exception e) {
                Timber.e(e, "cannot load heatMap marker bitmap.");
                Timber.d("Loading default heatMap marker bitmap");
                loadDefaultHeatMapMakerBitmap();
            }
        }else loadDefaultHeatMapMakerBitmap();
    }

    /**
     * Draws the packaged default image, used whenever no stored heat-map file can be used.
     */
    private void loadDefaultHeatMapBitmap() {
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.default_heatmap);
        heatMapView.setHeatMapBitMap(bitmap);
    }

    /**
     * Packaged marker image, the fallback for the pin bitmap.
     */
    private void loadDefaultHeatMapMakerBitmap() {
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.heat_map_marker);
        heatMapView.setPinBitMap(bitmap);
    }

    /**
     * Returns the file at the given path or null in case of failure
     * @param fileName - filename with full path
     * @return the existing file, or null
     */
    private static File loadHeatMapBitmap(String fileName) {
        // Both an empty path and a missing file are logged at error level, so routine fallbacks to
        // the defaults show up as errors in the log.
        if (Strings.isNullOrEmpty(fileName)) {
            Timber.e("filename cannot be null or empty here");
            return null;
        }

        File file = new File(fileName);
        if (file.exists()) {
            Timber.i("using heatMap file " + file.getPath());
            return file;
        }

        Timber.e("file not found");
        return null;

    }

    /**
     * The answer comes from the audit screen's live AuditBundle, looked up by both the question id
     * and the answer id from the arguments.
     */
    private AuditAnswer getAuditAnswer(Bundle bundle) {
        String auditAnswerId= bundle.getString(EXTRA_AUDIT_ANSWER_ID);
        String auditQuestionId = bundle.getString(EXTRA_AUDIT_QUESTION_ID);
        // The audit screen, kept beneath this one on the back stack, holds the AuditBundle as a child
        // added under AuditBundle.TAG.
        return ((AuditBundle) getParentFragmentManager().findFragmentByTag(PerformAuditFragment.TAG).getChildFragmentManager().findFragmentByTag(AuditBundle.TAG)).getAuditAnswer(auditQuestionId, auditAnswerId);
    }

    public void resetValue() {
        // Clearing replaces the list and hands the new one to the view, so OK later converts the
        // new empty list; the empty answer value is written at once rather than waiting for OK.
        points = new ArrayList<>();
        auditAnswer.setAnswerValue("");
        heatMapView.setPoints(points);
    }

    @Override
    protected String getFragmentTag() {
        return TAG;
    }

    /**
     * These lifecycle overrides only log through Timber and defer to the superclass.
     */
    @Override
    public void onResume() {
        Timber.i("HeatMapFragment: onResume()");
        super.onResume();
    }

    @Override
    public void onStart() {
        Timber.i("HeatMapFragment: onStart()");
        super.onStart();
    }

    @Override
    public void onPause() {
        Timber.i("HeatMapFragment: onPause()");
        super.onPause();
    }

    @Override
    public void onDetach() {
        Timber.i("HeatMapFragment: onDetach()");
        super.onDetach();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Timber.i("HeatMapFragment: onCreate()");
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onStop() {
        Timber.i("HeatMapFragment: onStop()");
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        Timber.i("HeatMapFragment: onDestroyView()");
        super.onDestroyView();
    }
}
