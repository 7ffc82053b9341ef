package com.prinorix.ui.video;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.prinorix.R;
import com.prinorix.entity.CODESContentObject;
import com.prinorix.entity.cues.Cue;
import com.prinorix.manager.routing.BaseRoutingListener;
import com.prinorix.manager.routing.RoutingManager;
import com.prinorix.ui.BaseAppCompatActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows the ads of some cues one after another, one AdFragment each. The result is RESULT_OK when
 * all were shown, RESULT_CANCELED when the viewer closed them, RESULT_CLICKED with the extra
 * "click_url" when an ad link was followed.
 */
public class AdsActivity extends BaseAppCompatActivity implements AdFragment.AdFragmentListener {
    public static final int RESULT_CLICKED = RESULT_FIRST_USER;
    public static final String EXTRA_CLICK_URL = "click_url";
    private static final String EXTRA_CONTENT = "content";
    private static final String EXTRA_CUES = "cues";
    private static final String STATE_INDEX = "index";

    private CODESContentObject content;
    private List<Cue> cues;
    private int index;
    /** adFinished may come more than once for one ad; only the first counts. */
    private boolean currentFinished;
    private final BaseRoutingListener routingListener = new BaseRoutingListener();

    /**
     * Starts the ads through the fragment, so its onActivityResult gets the result.
     */
    public static void startWith(Fragment fragment, int requestCode, CODESContentObject content, List<Cue> cues) {
        Intent intent = new Intent(fragment.requireContext(), AdsActivity.class)
                .putExtra(EXTRA_CONTENT, content)
                .putExtra(EXTRA_CUES, new ArrayList<>(cues));
        fragment.startActivityForResult(intent, requestCode);
    }

    @SuppressWarnings("unchecked")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ads);
        // An ad may finish the activity itself (a link routed in the app); that counts as shown.
        setResult(RESULT_OK);
        content = (CODESContentObject) getIntent().getSerializableExtra(EXTRA_CONTENT);
        cues = (List<Cue>) getIntent().getSerializableExtra(EXTRA_CUES);
        if (cues == null || cues.isEmpty()) {
            finish();
        } else if (savedInstanceState == null) {
            showAd(0);
        } else {
            index = savedInstanceState.getInt(STATE_INDEX);
        }
    }

    /** Links that ads route are kept for the main screen, which follows them when it is back. */
    @Override
    protected void onResume() {
        super.onResume();
        RoutingManager.setRoutingListener(routingListener);
    }

    @Override
    protected void onPause() {
        super.onPause();
        routingListener.detach();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(STATE_INDEX, index);
    }

    private void showAd(int index) {
        this.index = index;
        currentFinished = false;
        AdFragment fragment = AdFragment.newInstance(content, false, cues.get(index), content != null ? content.getId() : null,
                false, 0f, index + 1, cues.size());
        getSupportFragmentManager().beginTransaction().replace(R.id.ads_container, fragment).commitAllowingStateLoss();
    }

    @Override
    public void adFinished() {
        if (currentFinished || isFinishing()) return;
        currentFinished = true;
        if (index + 1 < cues.size()) {
            showAd(index + 1);
        } else {
            setResult(RESULT_OK);
            finish();
        }
    }

    @Override
    public void adCanceled() {
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.ads_container);
        if (fragment instanceof AdFragment) ((AdFragment) fragment).cancel();
        setResult(RESULT_CANCELED);
        finish();
    }

    @Override
    public void adClicked(String clickUrl) {
        setResult(RESULT_CLICKED, new Intent().putExtra(EXTRA_CLICK_URL, clickUrl));
        finish();
    }

    @Override
    public void onBackPressed() {
        adCanceled();
    }
}
