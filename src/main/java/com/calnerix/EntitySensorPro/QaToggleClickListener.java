/*
 * Click listener that switches the activity between its values panel and its QA panel. It keeps
 * qaPanelShown, the button icon and trackingPrevious in step with whichever panel is visible.
 */
package com.calnerix.EntitySensorPro;

import android.view.View;

final class QaToggleClickListener implements View.OnClickListener {

    final EntitySensorPro activity;

    QaToggleClickListener(EntitySensorPro activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        // Each click swaps the values and QA panels, and the button icon follows.
        if (!activity.qaPanelShown) {
            activity.valuesLayout.setVisibility(View.GONE);
            activity.qaLayout.setVisibility(View.VISIBLE);
            // qaPanelShown is the only record of which panel is showing, so it must change
            // together with the visibility, or the next click would pick the wrong branch.
            activity.qaPanelShown = true;
            activity.qaButton.setImageResource(R.drawable.ic_menu_qa_on);
        } else {
            activity.valuesLayout.setVisibility(View.VISIBLE);
            activity.qaLayout.setVisibility(View.GONE);
            activity.qaPanelShown = false;
            activity.qaButton.setImageResource(R.drawable.ic_menu_qa_off);
        }
        // Readings are tracked only while the values panel shows, so QA compares with an earlier one.
        activity.trackingPrevious = !activity.qaPanelShown;
    }
}
