/*
 * Robolectric tests of the payment path and its helpers. Code 17 sets up the payment task, code 33
 * starts a payment, and code 34 reports its status: -1 until done, 0 when unpaid and 1 when paid.
 * PaymentTask.paid controls the outcome and is reset after each test. The other tests check
 * SignUtil against the matching public key, and check which result strings parseAlipayResult
 * counts as paid.
 */
package com.sysaria.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.util.Base64;

import com.payment.sdk.PaymentTask;
import com.sysaria.util.SignUtil;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PaymentTest
{
	static final String ORDER = "{\"partner\":\"2088\",\"out_trade_no\":\"T1\",\"subject\":\"Gems\",\"body\":\"100 gems\","
		+ "\"total_fee\":\"0.99\",\"notify_url\":\"https://example.com/notify\",\"seller_id\":\"shop@example.com\"}";

	@After
	public void unpay()
	{
		// PaymentTask.paid is static, so it is cleared after every test to keep one test's paid
		// outcome out of the next.
		PaymentTask.paid = false;
	}

	/**
	 * Starts a payment, then polls code 34 every 10 ms, at most 200 times (about two seconds),
	 * until it leaves -1; the payment runs on its own thread, so the answer is not ready right
	 * after dispatch.
	 */
	static String payAndWait(GameBridge bridge) throws InterruptedException
	{
		bridge.dispatch("33", ORDER);
		for (int i = 0; i < 200 && bridge.dispatch("34", "").equals("-1"); i++)
			Thread.sleep(10);
		return bridge.dispatch("34", "");
	}

	@Test
	public void payAnswersTheStatusOfThePayment() throws Exception
	{
		GameBridge bridge = Robolectric.buildActivity(Triniti2DActivity.class).setup().get().bridge;
		bridge.dispatch("17", "{\"appId\":\"app-1\",\"appSign\":\"sign-1\"}");
		// Before any payment the status is -1.
		assertEquals("-1", bridge.dispatch("34", ""));
		assertEquals("0", payAndWait(bridge));
		// Setting paid before the second payment turns the answer from 0 to 1.
		PaymentTask.paid = true;
		assertEquals("1", payAndWait(bridge));
	}

	@Test
	public void signatureVerifiesWithThePublicKey() throws Exception
	{
		KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
		// A fresh 1024-bit key pair is made for each run; the private key is handed to sign as
		// DEFAULT Base64, which carries line breaks.
		generator.initialize(1024);
		KeyPair keys = generator.generateKeyPair();
		String content = "partner=\"2088\"&subject=\"Gems\"";
		String signed = SignUtil.sign(content, Base64.encodeToString(keys.getPrivate().getEncoded(), Base64.DEFAULT));
		Signature verifier = Signature.getInstance("SHA1withRSA");
		verifier.initVerify(keys.getPublic());
		verifier.update(content.getBytes("UTF-8"));
		// Verification with the public key passes only if sign used the matching private key over
		// the same UTF-8 bytes.
		assertTrue(verifier.verify(Base64.decode(signed, Base64.DEFAULT)));
	}

	@Test
	public void onlyStatus9000BetweenItsMarksIsPaid()
	{
		// A bridge without an activity is enough, since parsing needs none.
		GameBridge bridge = new GameBridge(null);
		// Status 9000 in a full result counts as paid and 4000 does not. 9000 also gives 0 when
		// nothing follows its closing brace, or when it sits under memo while resultStatus is left
		// open.
		assertEquals(1, bridge.parseAlipayResult("resultStatus={9000};memo={};result={ok}"));
		assertEquals(0, bridge.parseAlipayResult("resultStatus={4000};memo={failed};result={}"));
		assertEquals(0, bridge.parseAlipayResult("resultStatus={9000}"));
		assertEquals(0, bridge.parseAlipayResult("memo={9000};resultStatus={"));
	}
}
