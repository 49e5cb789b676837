package com.calnerix.EntitySensorPro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import com.google.android.gms.internal.zzekr;
import com.google.firebase.a.a;
import com.google.firebase.b.d;

import org.junit.Test;

/** Job 21: an invitation is read from a dynamic link's extras. */
public class FirebaseTest extends AppTest {

    private static zzekr link(String name, String value) {
        Bundle extras = new Bundle();
        extras.putString(name, value);
        return new zzekr(extras);
    }

    @Test
    public void aLinkWithAnInvitationIdGivesTheInvitationAndOneWithoutGivesNone() {
        zzekr invited = link("com.google.firebase.appinvite.fdl.extension.InvitationId", "inv-42");
        assertEquals("inv-42", a.getInvitation(new d(invited)).getInvitationId());
        assertTrue(invited.getClickTimestamp() > 0);

        assertNull(a.getInvitation(new d(link("utm_source", "mail"))));
        assertNull(a.getInvitation(new d(null)));
    }
}
