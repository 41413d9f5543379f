package com.obvalin.activities;

import android.content.Intent;
import android.os.Bundle;

import com.obvalin.HomeActivity;
import com.obvalin.R;
import com.obvalin.appdata.Dependencies;
import com.obvalin.dialog.OtpDialog;
import com.obvalin.model.FleetInfo;
import com.obvalin.retrofit2.APIError;
import com.obvalin.retrofit2.CommonParams;
import com.obvalin.retrofit2.CommonResponse;
import com.obvalin.retrofit2.ResponseResolver;
import com.obvalin.retrofit2.RestClient;
import com.obvalin.structure.BaseActivity;

/**
 * {@link OTPActivity} verifies the code sent after sign-up through an {@link OtpDialog}. Opened
 * with the new agent's {@link FleetInfo} under {@code FleetInfo.class.getName()}.
 */
public class OTPActivity extends BaseActivity implements OtpDialog.Listener {

    /**
     * Dialog holding the four code fields.
     */
    private OtpDialog otpDialog;

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_otp);
        // This activity implements the Listener, so the builder makes it the dialog's listener.
        otpDialog = new OtpDialog.Builder(this).build();
        otpDialog.show();
    }

    /**
     * Sends the entered code; a right one saves the returned {@link FleetInfo} and opens the home
     * screen, a wrong one clears the fields.
     */
    @Override
    public void performPositiveAction(int purposeCode, Bundle backpack) {
        CommonParams params = new CommonParams.Builder()
                .add("access_token", Dependencies.getAccessToken(this))
                .add("otp", backpack.getString(OtpDialog.MESSAGE))
                .build();
        RestClient.getApiInterface(this).verifyOtp(params.getMap()).enqueue(new ResponseResolver<CommonResponse>(this, false, true) {
            @Override
            public void success(CommonResponse commonResponse) {
                FleetInfo fleetInfo = commonResponse.toResponseModel(FleetInfo.class);
                Dependencies.saveFleetInfo(OTPActivity.this, fleetInfo);
                Intent intent = new Intent(OTPActivity.this, HomeActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                finish();
            }

            @Override
            public void failure(APIError error) {
                otpDialog.clearOtp();
            }
        });
    }

    /**
     * Cancel leaves the screen.
     */
    @Override
    public void performNegativeAction(int purposeCode, Bundle backpack) {
        finish();
    }
}
