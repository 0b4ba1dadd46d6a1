/*
 * Robolectric tests of the GameBridge paths for dialogs, links, email and billing. Each test sends
 * a dispatch code, often with a JSON argument, and checks the started intent, the shown dialog or
 * the string answered. Dialog answers arrive through the main looper, so the tests idle it before
 * reading. Billing is driven through IabHelper.paid and the activity's PurchaseState, so that
 * every response code is covered.
 */
package com.sysaria.android;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.android.vending.billing.IabHelper;
import com.android.vending.billing.Purchase;
import com.sysaria.android.billing.PurchaseState;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class DialogAndGooglePlayTest
{
	Triniti2DActivity activity;
	GameBridge bridge;

	@Before
	public void start()
	{
		activity = Robolectric.buildActivity(Triniti2DActivity.class).setup().get();
		bridge = activity.bridge;
	}

	/**
	 * Opens the dialog with code 11, checks its title and message, presses the given button and
	 * returns what code 12 answers afterwards. Both codes answer -1 before the press, since the
	 * result starts at -1.
	 */
	String answerDialog(int button)
	{
		assertEquals("-1", bridge.dispatch("11", "{\"title\":\"Quit\",\"message\":\"Leave the game?\",\"button1\":\"Yes\",\"button2\":\"No\"}"));
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertEquals("Quit", shadowOf(dialog).getTitle().toString());
		assertEquals("Leave the game?", shadowOf(dialog).getMessage().toString());
		assertEquals("-1", bridge.dispatch("12", ""));
		dialog.getButton(button).performClick();
		// The click's effect is queued on the main looper; idling it lets setResult run before the
		// answer is read.
		shadowOf(Looper.getMainLooper()).idle();
		return bridge.dispatch("12", "");
	}

	@Test
	public void dialogResultIsTheButtonPressed()
	{
		// The first button gives 0 and the second gives 1; code 11 starts the second dialog's
		// answer at -1 again, as the helper's checks require.
		assertEquals("0", answerDialog(DialogInterface.BUTTON_POSITIVE));
		assertEquals("1", answerDialog(DialogInterface.BUTTON_NEGATIVE));
	}

	@Test
	public void openUrlStartsAViewIntent()
	{
		// Code 8 opens the url field as an ACTION_VIEW intent.
		bridge.dispatch("8", "{\"url\":\"https://example.com/help\"}");
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals(Uri.parse("https://example.com/help"), intent.getData());
	}

	@Test
	public void sendEmailStartsAChooserWithTheBodyAsHtml()
	{
		// Code 9 wraps an ACTION_SEND of type text/html in a chooser, with the subject, the
		// receiver as a one-item address array, and the body as the text extra. The body holds
		// angle brackets, an ampersand and a newline, and its character text still matches after
		// the HTML conversion.
		bridge.dispatch("9", "{\"subject\":\"Bug\",\"receiver\":\"help@example.com\",\"body\":\"Level <3> & up\\nthanks\"}");
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("text/html", send.getType());
		assertEquals("Bug", send.getStringExtra(Intent.EXTRA_SUBJECT));
		assertArrayEquals(new String[]{"help@example.com"}, send.getStringArrayExtra(Intent.EXTRA_EMAIL));
		assertEquals("Level <3> & up\nthanks", send.getCharSequenceExtra(Intent.EXTRA_TEXT).toString());
	}

	@Test
	public void purchaseIsUnpaidUnlessTheStoreAnswersPaid()
	{
		// Buying with code 6 answers 1, and with no paid purchase set, code 7 then answers 2.
		assertEquals("1", bridge.dispatch("6", "{\"productId\":\"gems\"}"));
		assertEquals("2", bridge.dispatch("7", ""));

		// Once IabHelper.paid is set, the same buy makes code 7 answer 1, and codes 23 to 26
		// answer the purchase's four constructor values in order.
		IabHelper.paid = new Purchase("GPA.1234", "gems", "receipt-data", "0");
		bridge.dispatch("6", "{\"productId\":\"gems\"}");
		assertEquals("1", bridge.dispatch("7", ""));
		assertEquals("GPA.1234", bridge.dispatch("23", ""));
		assertEquals("gems", bridge.dispatch("24", ""));
		assertEquals("receipt-data", bridge.dispatch("25", ""));
		assertEquals("0", bridge.dispatch("26", ""));
	}

	@Test
	public void checkPurchaseStateMapsEveryBillingCode()
	{
		// Paired by index: response 0 maps to 1; response 1 and the codes -1000 and -1008 map to
		// 2; every other listed code, 2 through 9, maps to -1.
		int[] codes = {3, 4, 5, 6, 7, 8, 9, 0, 1, -1000, -1008, 2};
		String[] answers = {"-1", "-1", "-1", "-1", "-1", "-1", "-1", "1", "2", "2", "2", "-1"};
		for (int i = 0; i < codes.length; i++)
		{
			// State is set directly, without going through the purchase listener, so only the
			// mapping behind code 7 is tested.
			activity.state = new PurchaseState(codes[i], "");
			assertEquals("code " + codes[i], answers[i], bridge.dispatch("7", ""));
		}
	}

	@Test
	public void playServicesStatusIsMissingWithoutGooglePlay()
	{
		// Code 35 answers 1 in this environment, which has no Google Play services.
		assertEquals("1", bridge.dispatch("35", ""));
	}
}
