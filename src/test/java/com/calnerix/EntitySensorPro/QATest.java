/*
 * With QA bought, the test opens the QA panel and checks it against readings taken after it opens.
 * A drop from the reading before QA shows as a number on the yes side, and a rise shows on the no
 * side. Each side's indicator alpha follows the change. Pressing the button again brings back the
 * values panel.
 */
package com.calnerix.EntitySensorPro;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.ImageView;

import org.junit.Test;

/** With QA bought, the QA button swaps panels; a drop shows on the yes side, a rise on the no side. */
public class QATest extends UserFlow {

    private void assertSides(String yes, String no) {
        assertEquals(yes, text(activity, R.id.lblQAYesVal));
        assertEquals(no, text(activity, R.id.lblQANoVal));
    }

    @Test
    public void qaPanelShowsDropsAsYesAndRisesAsNo() {
        buy(Module.QAMODE);
        start();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.btnQA).getVisibility());
        monitor();
        // This 120 mG reading comes before QA opens, and the readings that follow are compared
        // with it.
        field(12, 0, 0);
        click(R.id.btnQA);
        assertEquals(View.GONE, activity.findViewById(R.id.layValues).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layQA).getVisibility());
        assertEquals(R.drawable.ic_menu_qa_on, image(activity.findViewById(R.id.btnQA)));

        field(10, 0, 0);
        // 100 mG is 20 under the 120 read before, so 20 shows on the yes side and the no side is
        // empty.
        assertSides("20", "");
        assertEquals(20, ((ImageView) activity.findViewById(R.id.imgYesInd)).getImageAlpha());
        field(14, 0, 0);
        // 140 mG is 20 over 120, so the sides swap. The yes indicator keeps a lower alpha of 15
        // rather than clearing.
        assertSides("", "20");
        assertEquals(20, ((ImageView) activity.findViewById(R.id.imgNoInd)).getImageAlpha());
        assertEquals(15, ((ImageView) activity.findViewById(R.id.imgYesInd)).getImageAlpha());

        click(R.id.btnQA);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layValues).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.layQA).getVisibility());
        field(11, 0, 0);
        // Back on the values panel, 11 µT shows as plain 110 mG.
        assertEquals("110", text(activity, R.id.txtMagValue));
    }
}
