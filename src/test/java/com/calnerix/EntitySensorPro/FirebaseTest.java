/*
 * Checks how an invitation is read from a dynamic link's extras. A link carrying the invitation-id
 * extra yields that id, and a link with only other extras yields no invitation. An intent with no
 * link yields no dynamic link at all. invitation() builds a view intent with one extra, takes its
 * link at once through getResult and asks that link for its invitation.
 */
package com.calnerix.EntitySensorPro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.net.Uri;

import com.google.firebase.appinvite.FirebaseAppInvite;
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;

import org.junit.Test;

/** An invitation is read from a dynamic link's extras. */
public class FirebaseTest extends AppTest {

    private static FirebaseAppInvite invitation(String name, String value) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://example.test/link"));
        intent.putExtra(name, value);
        return FirebaseAppInvite.getInvitation(FirebaseDynamicLinks.getInstance().getDynamicLink(intent).getResult());
    }

    @Test
    public void aLinkWithAnInvitationIdGivesTheInvitationAndOneWithoutGivesNone() {
        assertEquals("inv-42", invitation("com.google.firebase.appinvite.fdl.extension.InvitationId", "inv-42").getInvitationId());
        assertNull(invitation("utm_source", "mail"));
        assertNull(FirebaseDynamicLinks.getInstance().getDynamicLink(new Intent()).getResult());
    }
}
