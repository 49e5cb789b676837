package com.calnerix.EntitySensorPro;

import android.view.View;

final class ViewToggleClickListener implements View.OnClickListener {

    final EntitySensorPro activity;

    ViewToggleClickListener(EntitySensorPro activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        // Each click swaps the values and QA panels. recordingStopped is true while the QA panel
        // shows, and the button icon follows it.
        if (!activity.recordingStopped) {
            activity.valuesLayout.setVisibility(View.GONE);
            activity.qaLayout.setVisibility(View.VISIBLE);
            activity.recordingStopped = true;
            activity.qaButton.setImageResource(R.drawable.ic_menu_qa_on);
        } else {
            activity.valuesLayout.setVisibility(View.VISIBLE);
            activity.qaLayout.setVisibility(View.GONE);
            activity.recordingStopped = false;
            activity.qaButton.setImageResource(R.drawable.ic_menu_qa_off);
        }
        // Readings are tracked only while the values panel shows, so QA compares with an earlier one.
        activity.trackingPrevious = !activity.recordingStopped;
    }
}
