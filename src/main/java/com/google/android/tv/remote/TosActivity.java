/*
 * Shows the terms-of-service screen and reports the user's choice through the activity result.
 * onCreate fills two text views with HTML links whose URLs end in the current locale, then wires
 * the buttons: Yes logs the press, stores the acknowledgement in RemotePreferences and finishes
 * with RESULT_OK, while No logs the press and finishes with RESULT_CANCELED without storing
 * anything.
 */
package com.google.android.tv.remote;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

public class TosActivity extends Activity {
    private Button mTosButtonNo;
    private Button mTosButtonYes;
    private TextView mTVAgreementLink;
    private TextView mTVLearnMore;
    private final String mAgreementTOS_url = "https://www.google.com/policies/terms/?hl=";
    private final String mAgreementPrivPolicy_url = "https://www.google.com/policies/privacy/?hl=";
    private final String mLearnMore_url = "https://support.google.com/androidtv/answer/6122465/?hl=";

    /**
     * Builds an explicit Intent for this activity; callers learn the outcome from the result code
     * the buttons set.
     */
    protected static Intent getIntent(Context context) {
        return new Intent(context, TosActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        /* setup view*/
        setContentView(R.layout.terms_of_service);
        mTVAgreementLink = findViewById(R.id.tos_agreement_links);
        // The terms and privacy URLs fill the string resource's format arguments in that order,
        // and Html.fromHtml turns its markup into link spans.
        mTVAgreementLink.setText(Html.fromHtml(getString(R.string.tos_agreement_links,
                appendLocale(mAgreementTOS_url), appendLocale(mAgreementPrivPolicy_url))));
        // Without LinkMovementMethod the link spans would be displayed but taps on them would open
        // nothing.
        mTVAgreementLink.setMovementMethod(LinkMovementMethod.getInstance());
        mTVLearnMore = findViewById(R.id.tos_learn_more);
        mTVLearnMore.setText(Html.fromHtml(getString(R.string.tos_learn_more,
                appendLocale(mLearnMore_url))));
        mTVLearnMore.setMovementMethod(LinkMovementMethod.getInstance());
        mTosButtonYes = findViewById(R.id.tos_button_yes);
        mTosButtonYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RemoteActivity.logButtonEvent(TosActivity.this, R.string.category_tos_button,
                        R.string.tos_yes);
                // Only this path records acceptance, and it is written before finish so it is
                // already stored when the caller gets RESULT_OK.
                RemotePreferences.setIsTOSAcked(v.getContext(), true);
                setResult(RESULT_OK);

                /* close the activity */
                finish();
            }
        });
        mTosButtonNo = findViewById(R.id.tos_button_no);
        mTosButtonNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RemoteActivity.logButtonEvent(TosActivity.this, R.string.category_tos_button,
                        R.string.tos_no);
                setResult(RESULT_CANCELED);

                /* close the activity */
                finish();
            }
        });
    }

    /**
     * Appends Locale.toString() after the url's trailing hl= parameter, so an English (United
     * States) locale makes the result end in hl=en_US.
     */
    private String appendLocale(String url) {
        return url + getResources().getConfiguration().locale;
    }
}
