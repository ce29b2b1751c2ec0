/*
 * Adds a new delivery address when no addressEntity extra is given. Otherwise it fills the form
 * from that address and can update or delete it. The header's save button runs submit, which
 * checks the fields in a fixed order, stops with a toast at the first failure, and then calls
 * create or update. Both of those use the callback field, which shows and hides a cancellable
 * progress dialog and, on success, sets RESULT_OK and finishes. The location row opens the area
 * picker, whose choice comes back through onNewIntent as a district code plus three names.
 */
package com.welvinor.module_user.activity;

import toast.ToastUtils;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.api.AddressApi;
import app.dialog.AppAlertDialog;
import app.model.Address;
import app.util.ClickUtils;
import app.util.IconFont;
import app.util.LinkValidator;
import app.util.StatusBarUtils;

import com.alibaba.android.arouter.facade.annotation.Autowired;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.kyleduo.switchbutton.SwitchButton;
import com.umeng.analytics.MobclickAgent;
import com.welvinor.module_base.activity.BaseBackSwipeActivity;
import com.welvinor.module_base.view.HeaderLayout;
import com.welvinor.module_user.R;

import http.ApiResponse;

import network.NetworkTask;

import callback.ResponseCallback;

@Route(path = "/user/my/address/save/activity", name = "我的收货地址(添加/修改)")
public class MyAddressSaveActivity extends BaseBackSwipeActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    public EditText recipientsEdit;
    public EditText telephoneEdit;
    public LinearLayout locationLayout;
    public TextView locationText;
    public EditText detailEdit;
    public LinearLayout defaultLayout;
    public SwitchButton defaultSwitch;
    public LinearLayout deleteLayout;
    public View divider;
    public ProgressDialog progressDialog;
    /**
     * Mirrors the switch through onCheckedChanged, so it follows initData's setChecked whenever
     * that changes the switch state.
     */
    public boolean isDefault;
    /**
     * District id sent to the API; 0 means none was picked, which submit rejects only when adding.
     */
    public long cityCode;
    /**
     * Trimmed form values captured by submit and read by create and update.
     */
    public String recipient;
    public String telephone;
    public String detail;
    @Autowired(name = "addressEntity", desc = "地址实体")
    public Address addressEntity;

    public static MyAddressSaveActivity mInstance;

    /**
     * Shared by create and update. onStart and onFinish show and hide the progress dialog,
     * onFailure posts an error toast via runOnUiThread, and onSuccess sets the result and
     * finishes.
     */
    public ResponseCallback<Void> callback = new ResponseCallback<Void>(this) {
        @Override
        public void onStart() {
            super.onStart();
            showProgressDialog();
        }

        @Override
        public void onFinish() {
            super.onFinish();
            dismissProgressDialog();
        }

        @Override
        public void onFailure(int statusCode, Object errorText) {
            super.onFailure(statusCode, errorText);

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ToastUtils.error(MyAddressSaveActivity.this, getString(R.string.common_btn_failure)).show();
                }
            });
        }

        @Override
        public void onSuccess(int statusCode, ApiResponse<Void> response) {
            super.onSuccess(statusCode, response);

            // RESULT_OK is what makes the address list reload page 1 for request code 1.
            setResult(Activity.RESULT_OK);

            finish();
        }
    };
    /**
     * Holds the last create or update call so cancelling the progress dialog can cancel it;
     * deleteAddress does not assign it.
     */
    public NetworkTask.Call<Void> request;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // If there is no extras bundle, the exception is ignored and addressEntity stays as it
        // was, which decides add or edit mode below.
        Bundle extras = getIntent().getExtras();
        try {
            addressEntity = (Address) extras.getSerializable("addressEntity");
        } catch (Exception ex) {

        }

        mInstance = this;

        setContentView(R.layout.user_activity_my_address_save);
        // The title shows edit or add depending on whether addressEntity is set; the right button
        // saves through submit.
        initTopBarForBothTxt(getString(addressEntity != null ? R.string.user_title_my_address_edit : R.string.user_title_my_address_add), R.string.common_actionbar_right_save, null, createRightClickListener());

        StatusBarUtils.tintStatusBar(this);

        // initViews must come first, because initData writes into the views it looks up.
        initViews();
        initData();
    }

    @Override
    public void onDestroy() {
        mInstance = null;
        super.onDestroy();
    }


    /**
     * The area picker's choice arrives here. dCode becomes cityCode, and pStr, cStr and dStr are
     * joined with single spaces, so names A, B and C show as "A B C" in the location string. Any
     * exception, such as a missing bundle, is ignored.
     */
    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        try {
            Bundle bundle = intent.getExtras();
            cityCode = bundle.getLong("dCode");

            String location = bundle.getString("pStr") + " " + bundle.getString("cStr") + " " + bundle.getString("dStr");
            locationText.setText(getString(R.string.user_my_address_save_location_param, location));
        } catch (Exception ex) {

        }
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(MyAddressSaveActivity.class.getSimpleName());
        MobclickAgent.onPause(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(MyAddressSaveActivity.class.getSimpleName());
        MobclickAgent.onResume(this);
    }

    private void showDeleteDialog() {

        AppAlertDialog.Builder builder = new AppAlertDialog.Builder(this);
        builder.setTitle(getString(R.string.user_alert_dialog_address_prompt_title));
        builder.setMessage(getString(R.string.user_alert_dialog_address_delete_prompt_content));
        // The positive button only closes the dialog, and deletion sits on the negative button.
        builder.setPositiveButton(getString(R.string.user_alert_dialog_address_prompt_cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        builder.setNegativeButton(getString(R.string.user_alert_dialog_address_prompt_delete), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                deleteAddress();
            }
        });
        Dialog alertDialog = builder.create();
        // Touches outside the dialog don't close it, so the user has to choose a button or go
        // back.
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.show();
    }

    private void deleteAddress() {

        // Reached only from the delete row, which initData hides when addressEntity is null.
        // Success sets RESULT_OK and finishes, just like a save.
        AddressApi.iRemoveAddressById(this, addressEntity.getId(), new ResponseCallback<Void>(this) {
            @Override
            public void onStart() {
                super.onStart();
                showProgressDialog();
            }

            @Override
            public void onFinish() {
                super.onFinish();
                dismissProgressDialog();
            }

            @Override
            public void onSuccess(int statusCode, ApiResponse<Void> response) {
                super.onSuccess(statusCode, response);
                setResult(Activity.RESULT_OK);
                finish();
            }
        });
    }

    private void dismissProgressDialog() {

        // progressDialog stays null until showProgressDialog first runs, so calling this before
        // any start does nothing.
        if (progressDialog != null)
            progressDialog.dismiss();
    }

    private HeaderLayout.OnRightIconClickListener createRightClickListener() {

        HeaderLayout.OnRightIconClickListener rightIconClickListener = new HeaderLayout.OnRightIconClickListener() {
            @Override
            public void onRightIconClick() {
                submit();
            }
        };

        return rightIconClickListener;
    }

    private void initData() {
        // In add mode the delete row and its divider are hidden. In edit mode the fields, location
        // text, district code and switch are copied from the address, so update can recognise an
        // unchanged submit.
        if (addressEntity == null) {
            divider.setVisibility(View.GONE);
            deleteLayout.setVisibility(View.GONE);
        } else {
            recipientsEdit.setText(addressEntity.getName());
            telephoneEdit.setText(addressEntity.getTelephone());
            detailEdit.setText(addressEntity.getAddress());

            String location = addressEntity.getProvince().getData().getName() + " " + addressEntity.getCity().getData().getName() + " " + addressEntity.getDistrict().getData().getName();
            locationText.setText(getString(R.string.user_my_address_save_location_param, location));
            cityCode = addressEntity.getDistrict().getData().getId();
            defaultSwitch.setChecked(addressEntity.isDefault());
        }
    }

    private void initViews() {
        recipientsEdit = (EditText) findViewById(R.id.et_recipients);
        telephoneEdit = (EditText) findViewById(R.id.et_telephone);

        locationLayout = (LinearLayout) findViewById(R.id.ll_location);
        locationLayout.setOnClickListener(this);

        locationText = (TextView) findViewById(R.id.icon_right);
        locationText.setTypeface(IconFont.getTypeface());

        detailEdit = (EditText) findViewById(R.id.et_detail);

        defaultLayout = (LinearLayout) findViewById(R.id.ll_default);
        defaultLayout.setOnClickListener(this);

        defaultSwitch = (SwitchButton) findViewById(R.id.sb_default);
        defaultSwitch.setOnCheckedChangeListener(this);

        deleteLayout = (LinearLayout) findViewById(R.id.ll_delete);
        deleteLayout.setOnClickListener(this);

        divider = findViewById(R.id.v_line);
    }

    @Override
    public void onClick(View paramView) {

        // Rapid repeated taps are dropped before any row action runs.
        if (ClickUtils.isFastClick())
            return;

        if (paramView.getId() == R.id.ll_location) {
            startAnimActivity(AddressAreaActivity.class);
        } else if (paramView.getId() == R.id.ll_default) {
            defaultSwitch.toggle();
        } else if (paramView.getId() == R.id.ll_delete) {
            showDeleteDialog();
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView,
                                 boolean isChecked) {
        int id = buttonView.getId();
        if (id == R.id.sb_default) {
            isDefault = isChecked;
        }
    }

    private void submit() {

        // The checks run in this order and stop at the first failure: name present and at most 30
        // characters, telephone present and a valid mobile number, a district when adding, then
        // detail between 5 and 200 characters.
        recipient = recipientsEdit.getText().toString().trim();
        if (TextUtils.isEmpty(recipient)) {
            ToastUtils.warning(this, getString(R.string.user_my_address_save_name_prompt_empty)).show();
            return;
        }

        if (recipient.length() > 30) {
            ToastUtils.warning(this, getString(R.string.user_my_address_save_name_prompt_length_max, 30)).show();
            return;
        }

        telephone = telephoneEdit.getText().toString().trim();
        if (TextUtils.isEmpty(telephone)) {

            ToastUtils.warning(this, getString(R.string.user_my_address_save_telephone_prompt_empty)).show();
            return;
        } else if (!LinkValidator.isMobile(telephone)) {

            ToastUtils.error(this, getString(R.string.user_my_address_save_phone_falseness)).show();
            return;
        }

        // An existing address already has cityCode set by initData, so the district check applies
        // only when adding.
        if (addressEntity == null) {
            if (cityCode == 0) {
                ToastUtils.warning(this, getString(R.string.user_my_address_save_city_prompt_empty)).show();
                return;
            }
        }

        detail = detailEdit.getText().toString().trim();

        // For example, a 4-character detail shows the empty prompt, and a 201-character detail
        // shows the length prompt with 200.
        if (detail.length() < 5) {
            ToastUtils.warning(this, getString(R.string.user_my_address_save_address_prompt_empty)).show();
            return;
        } else if (detail.length() > 200) {
            ToastUtils.warning(this, getString(R.string.user_my_address_save_address_prompt_length_max, 200)).show();
            return;
        }

        if (addressEntity == null) {
            create();
        } else {
            update();
        }
    }

    private void create() {
        // Sends the validated values, district code and default flag through the shared callback,
        // keeping the call in request.
        request = AddressApi.iAddAddress(this, cityCode, recipient, telephone, detail, null, isDefault, callback);
    }

    private void update() {

        // Nothing changed: just close
        if (addressEntity.getName().equals(recipient) &&
                addressEntity.getTelephone().equals(telephone) &&
                addressEntity.getAddress().equals(detail) &&
                addressEntity.getDistrict().getData().getId() == cityCode &&
                addressEntity.isDefault() == isDefault) {
            // Closing without setResult means the list screen does not reload.
            finish();
        } else {
            // Any difference, even just the default flag, sends every value together with the
            // address id.
            request = AddressApi.iUpdateAddress(this, addressEntity.getId(), cityCode, recipient, telephone, detail, null, isDefault, callback);
        }
    }

    private void showProgressDialog() {

        // Shown for each create or update and cancellable. Cancelling it cancels the stored
        // request if there is one.
        progressDialog = ProgressDialog.show(
                this,
                null,
                getString(R.string.common_loading_send),
                false,
                true,
                new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        if (request != null)
                            request.cancel();
                    }
                });
        // Touches outside the dialog are ignored, so only the back action cancels it.
        progressDialog.setCanceledOnTouchOutside(false);
    }
}
