/*
 * Shows and edits the user's app settings: switches for map traffic, power saving, repeat
 * notifications and draw-over-apps, plus slide-up sheets for navigation app, map style, ringtone,
 * vibration, language and vehicle. initData loads stored values from AppManager before init binds
 * views, because the summary labels and switch states read those fields. render then fills the
 * vehicle sheet from a FleetInfo parcel. Switch, vibration, navigation-app and map-style choices
 * are written to AppManager as soon as they are made, while vehicle edits go to the server through
 * editProfile and update fleetInfo only on success. The back path closes any open sheet first and
 * only then returns fleetInfo and a map-style-changed flag to the caller.
 */
package com.obvalin;

import android.animation.Animator;
import android.annotation.TargetApi;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.design.widget.TextInputLayout;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.obvalin.adapter.LanguageAdapter;
import com.obvalin.adapter.RingtoneAdapter;
import com.obvalin.appdata.AppManager;
import com.obvalin.appdata.Constants;
import com.obvalin.appdata.Dependencies;
import com.obvalin.appdata.Keys;
import com.obvalin.dialog.OptionsDialog;
import com.obvalin.model.FleetInfo;
import com.obvalin.retrofit2.APIError;
import com.obvalin.retrofit2.CommonParams;
import com.obvalin.retrofit2.CommonResponse;
import com.obvalin.retrofit2.ResponseResolver;
import com.obvalin.retrofit2.RestClient;
import com.obvalin.structure.BaseActivity;
import com.obvalin.utility.Transition;
import com.obvalin.utility.Utils;

/**
 * Acts as the click listener for every row bound in init. It is also the callback for the language
 * and ringtone adapters, whose picks come back through onLanguageSelected and
 * closeNotificationSoundChooser.
 */
public class SettingsActivity extends BaseActivity implements View.OnClickListener, LanguageAdapter.LanguageSelected, RingtoneAdapter.RingtoneSelected {
    private final int iBack = R.id.rlBack, iToggleMapTraffic = R.id.rlToggleMapTraffic, iChangeNavigationApp = R.id.llSelectApp,
            iToggleNotificationSound = R.id.rlToggleNotificationSound, iToggleNotificationVibrations = R.id.rlToggleNotificationVibrations,
            iChangeLanguage = R.id.llChangeLanguage, iTogglePowerSaver = R.id.rlTogglePowerSaver, iRepeatNotifications = R.id.rlRepeatNotifications, iNavHelper = R.id.rlNavHelper,
            iChangeMapStyle = R.id.llMapStyle, irlGoogleMap = R.id.rlGoogleMap, irlWaze = R.id.rlWaze,
            iLongVibration = R.id.tvLongVibration, iSystemVibration = R.id.tvSystemVibration;
    private RecyclerView rvLanguageList, rvRingtoneList;
    private AppManager appManager;
    private RingtoneAdapter mRingtoneAdapter;
    private RelativeLayout rlFoot, rlCycle, rlScooter, rlBike, rlCar, rlTrucke, rlLongVibration, rlSystemVibration, rlDarkMap, rlLightMap, rlGoogleMap, rlWaze;
    private TextView tvVehicleText, tvVehicleName, tvToggleMapTrafficText, tvNavigationApp, tvNotificationText, tvNotificationsTone,
            tvNotificationsToneText, tvNotificationVibrations, tvTogglePowerSaverText, tvNavHelperText, tvSelectNavigationApp, tvNotificationVibrationsText,
            tvChangeLanguageText, tvChangeLanguage, tvRepeatNotificationsText, tvAdvancedText, tvLicenceNumber, tvVehicleTitle, tvSelectMapStyle,
            tvMapStyleApp, tvChooseNavigationMap, tvChooseMapStyle, tvLightMap, tvDarkMap, tvWaze, tvGoogleMap, tvChooseLanguage, tvChooseRingtone, tvChooseVibrationStyle,
            tvLongVibration, tvSystemVibration;
    private View layoutVibrationSetting, layoutLanguageSetting, layoutVehicleSetting, layoutRingtoneSetting, vOverlay, vVehicleIcon;
    private View layoutNavigationAppSetting, layoutMapStyleSetting;
    private ImageView imgFoot, imgCycle, imgScooter, imgBike, imgCar, imgTruck, imageLong, imageSystem, imageGoogleMap, imageWaze, imageLightMap, imageDarkMap;
    private EditText etModel, etLicensePlate, etColor;
    private TextInputLayout textInputLayoutModel, textInputLayoutLicensePlate, textInputLayoutColor;
    private Button btnSubmitVehicleType;
    private SwitchCompat chkToggleMapTraffic, chkTogglePowerSaver, chkNavHelper, chkRepeatNotifications;
    /**
     * Local copies of the three stored switch settings. Each row click flips one and writes it
     * back through changeSetting, so the field and the stored value stay equal.
     */
    private boolean mapTraffic, powerSaving, repeatNotifications;
    private FleetInfo fleetInfo;
    private Constants.NavigationApps navigationApp;
    private Constants.MapStyleApps mapStyleApp;
    private Constants.AppLanguage language;
    private String notificationTone;
    /**
     * Index into vibrationLevels: 0 for the long-vibration row and 1 for the system-vibration row,
     * as chosen in the vibration sheet.
     */
    private int vibrationLevel;
    /**
     * Display labels of every Constants.VibrationLevel in enum order, built once in initData.
     */
    private String[] vibrationLevels;
    private long lastBackPressed;
    //Vehicle Icon
    private int selectedVehicleIcon;
    /**
     * Together with selectedVehicleIcon and selectedVehicleType, this is the pick in the vehicle
     * sheet as set by manageIconUI. It may differ from fleetInfo until saveVehicleInfo succeeds.
     */
    private String selectedVehicleName;
    /**
     * isVehicleInfoSaving is true from the moment an edit request is sent until
     * onVehicleInfoChange runs, on success or on cancel. While it is true, back shows a wait
     * message instead of leaving.
     */
    private boolean isProfileUpdating, isVehicleInfoSaving;
    /**
     * Transport type code compared with fleetInfo to detect a type change, and sent as
     * transport_type.
     */
    private int selectedVehicleType;

    @Override
    protected void init(int layoutId) {
        // The base class inflates the settings layout here, so it must run before any findViewById
        // below.
        super.init(R.layout.activity_settings);
        // initData must run before the setText calls below, which read navigationApp, mapStyleApp,
        // language, notificationTone and vibrationLevels.
        initData();
        // Each screen session starts with no map style change to report back.
        isMapStyleChanged = 0;
        rlLongVibration = (RelativeLayout) findViewById(R.id.rlLongVibration);
        rlSystemVibration = (RelativeLayout) findViewById(R.id.rlSystemVibration);
        tvChooseNavigationMap = (TextView) findViewById(R.id.tvChooseNavigationApp);
        tvChooseMapStyle = (TextView) findViewById(R.id.tvChooseMapStyle);
        layoutMapStyleSetting = findViewById(R.id.layout_settings_map_style);
        layoutNavigationAppSetting = findViewById(R.id.layout_settings_navigation);
        rlGoogleMap = (RelativeLayout) findViewById(R.id.rlGoogleMap);
        rlWaze = (RelativeLayout) findViewById(R.id.rlWaze);
        imageLightMap = (ImageView) findViewById(R.id.imageLightMap);
        imageDarkMap = (ImageView) findViewById(R.id.imageDarkMap);
        imageGoogleMap = (ImageView) findViewById(R.id.imageGoogleMap);
        imageWaze = (ImageView) findViewById(R.id.imageWaze);
        tvLightMap = (TextView) findViewById(R.id.tvLightMap);
        tvDarkMap = (TextView) findViewById(R.id.tvDarkMap);
        tvGoogleMap = (TextView) findViewById(R.id.tvGoogleMap);
        tvWaze = (TextView) findViewById(R.id.tvWaze);
        rlDarkMap = (RelativeLayout) findViewById(R.id.rlDarkMap);
        rlLightMap = (RelativeLayout) findViewById(R.id.rlLightMap);
        textInputLayoutModel = (TextInputLayout) findViewById(R.id.textInputLayoutModel);
        textInputLayoutColor = (TextInputLayout) findViewById(R.id.textInputLayoutColor);
        textInputLayoutLicensePlate = (TextInputLayout) findViewById(R.id.textInputLayoutLicensePlate);
        mRingtoneAdapter = new RingtoneAdapter(this);
        tvVehicleTitle = (TextView) findViewById(R.id.tvVehicleTitle);
        imgFoot = (ImageView) findViewById(R.id.imgFoot);
        imgCycle = (ImageView) findViewById(R.id.imgCycle);
        imgScooter = (ImageView) findViewById(R.id.imgScooter);
        imgBike = (ImageView) findViewById(R.id.imgBike);
        imgCar = (ImageView) findViewById(R.id.imgCar);
        imgTruck = (ImageView) findViewById(R.id.imgTruck);
        etModel = (EditText) findViewById(R.id.etModel);
        etLicensePlate = (EditText) findViewById(R.id.etLicensePlate);
        etColor = (EditText) findViewById(R.id.etColor);
        rlFoot = (RelativeLayout) findViewById(R.id.rlFoot);
        rlCycle = (RelativeLayout) findViewById(R.id.rlCycle);
        rlScooter = (RelativeLayout) findViewById(R.id.rlScooter);
        rlBike = (RelativeLayout) findViewById(R.id.rlBike);
        rlCar = (RelativeLayout) findViewById(R.id.rlCar);
        rlTrucke = (RelativeLayout) findViewById(R.id.rlTrucke);
        tvChooseLanguage = (TextView) findViewById(R.id.tvChooseLanguage);
        rvLanguageList = (RecyclerView) findViewById(R.id.rvLanguage);
        rvRingtoneList = (RecyclerView) findViewById(R.id.rvRingtone);
        btnSubmitVehicleType = (Button) findViewById(R.id.btnSubmitVehicleType);
        tvChooseRingtone = (TextView) findViewById(R.id.tvChooseRingtone);
        imageLong = (ImageView) findViewById(R.id.imageLong);
        imageSystem = (ImageView) findViewById(R.id.imageSystem);
        tvChooseVibrationStyle = (TextView) findViewById(R.id.tvChooseVibrationStyle);
        tvLongVibration = (TextView) findViewById(R.id.tvLongVibration);
        tvSystemVibration = (TextView) findViewById(R.id.tvSystemVibration);
        layoutVibrationSetting = findViewById(R.id.layout_settings_vibration);
        layoutLanguageSetting = findViewById(R.id.layout_settings_language);
        layoutVehicleSetting = findViewById(R.id.layout_settings_vehicle);
        layoutRingtoneSetting = findViewById(R.id.layout_settings_ringtone);
        vOverlay = findViewById(R.id.vOverlay);
        tvVehicleText = (TextView) findViewById(R.id.tvVehicleText);
        // The edit-vehicle row is only needed for click binding, so it stays a local variable.
        RelativeLayout rlEditVehicle = (RelativeLayout) findViewById(R.id.rlEditVehicle);
        vVehicleIcon = findViewById(R.id.vVehicleIcon);
        tvVehicleName = (TextView) findViewById(R.id.tvVehicleName);
        tvLicenceNumber = (TextView) findViewById(R.id.tvLicenceNumber);

        RelativeLayout rlToggleMapTraffic = (RelativeLayout) findViewById(R.id.rlToggleMapTraffic);
        chkToggleMapTraffic = (SwitchCompat) findViewById(R.id.chkToggleMapTraffic);
        tvToggleMapTrafficText = (TextView) findViewById(R.id.tvToggleMapTrafficText);

        RelativeLayout llSelectApp = (RelativeLayout) findViewById(R.id.llSelectApp);
        tvSelectNavigationApp = (TextView) findViewById(R.id.tvSelectNavigationApp);
        tvNavigationApp = (TextView) findViewById(R.id.tvNavigationApp);
        tvNavigationApp.setText(navigationApp.name);

        RelativeLayout llMapStyle = (RelativeLayout) findViewById(R.id.llMapStyle);
        tvSelectMapStyle = (TextView) findViewById(R.id.tvSelectMapStyle);
        tvMapStyleApp = (TextView) findViewById(R.id.tvMapStyle);
        tvMapStyleApp.setText(mapStyleApp.name);

        tvNotificationText = (TextView) findViewById(R.id.tvNotificationText);

        RelativeLayout rlToggleNotificationSound = (RelativeLayout) findViewById(R.id.rlToggleNotificationSound);
        tvNotificationsToneText = (TextView) findViewById(R.id.tvNotificationsToneText);
        tvNotificationsTone = (TextView) findViewById(R.id.tvNotificationsTone);
        // Utils.assign chooses between the stored tone name and the localized default label; the
        // same call is used when a new tone is picked.
        tvNotificationsTone.setText(Utils.assign(notificationTone, getString(R.string.default_text)));

        RelativeLayout rlToggleNotificationVibrations = (RelativeLayout) findViewById(R.id.rlToggleNotificationVibrations);
        tvNotificationVibrationsText = (TextView) findViewById(R.id.tvNotificationVibrationsText);
        tvNotificationVibrations = (TextView) findViewById(R.id.tvNotificationVibrations);
        // vibrationLevel is the stored index and selects the matching label; for example, 1 shows
        // vibrationLevels[1].
        tvNotificationVibrations.setText(vibrationLevels[vibrationLevel]);

        RelativeLayout llChangeLanguage = (RelativeLayout) findViewById(R.id.llChangeLanguage);
        tvChangeLanguageText = (TextView) findViewById(R.id.tvChangeLanguageText);
        tvChangeLanguage = (TextView) findViewById(R.id.tvChangeLanguage);
        tvChangeLanguage.setText(language.name);


        RelativeLayout rlTogglePowerSaver = (RelativeLayout) findViewById(R.id.rlTogglePowerSaver);
        chkTogglePowerSaver = (SwitchCompat) findViewById(R.id.chkTogglePowerSaver);
        tvTogglePowerSaverText = (TextView) findViewById(R.id.tvTogglePowerSaverText);

        RelativeLayout rlNavHelper = (RelativeLayout) findViewById(R.id.rlNavHelper);
        chkNavHelper = (SwitchCompat) findViewById(R.id.chkNavHelper);
        tvNavHelperText = (TextView) findViewById(R.id.tvNavHelperText);
        View vNavHelperSeperator = findViewById(R.id.vNavHelperSeperator);

        chkRepeatNotifications = (SwitchCompat) findViewById(R.id.chkRepeatNotifications);
        tvRepeatNotificationsText = (TextView) findViewById(R.id.tvRepeatNotificationsText);
        RelativeLayout rlRepeatNotifications = (RelativeLayout) findViewById(R.id.rlRepeatNotifications);
        tvAdvancedText = (TextView) findViewById(R.id.tvAdvancedText);
        TextView tvAppVersion = (TextView) findViewById(R.id.tvAppVersion);
        // The version label is the localized prefix, a space, then the version name from
        // Dependencies.
        tvAppVersion.setText(getString(R.string.version_text) + " " + Dependencies.getAppVersionName(this));
        RelativeLayout rlBack = (RelativeLayout) findViewById(R.id.rlBack);
        TextView tvTitle = (TextView) findViewById(R.id.tvTitle);

        // Every settings row, the submit button, the three edit fields, the overlay and the sheet
        // rows share onClick. The vehicle type tiles are not in this list.
        Utils.setOnClickListener(this, rlEditVehicle, rlToggleMapTraffic, llSelectApp, llMapStyle, rlToggleNotificationSound, rlToggleNotificationVibrations, llChangeLanguage, rlTogglePowerSaver,
                rlRepeatNotifications, rlBack, rlNavHelper, rlLongVibration, rlSystemVibration, btnSubmitVehicleType, etColor,
                etLicensePlate, etModel, vOverlay, rlGoogleMap, rlWaze, rlDarkMap, rlLightMap);

        // setChecked runs before the change listeners below are attached, so no listener fires
        // here. That is why the four blocks after this colour the checked tracks green by hand.
        chkToggleMapTraffic.setChecked(mapTraffic);
        chkTogglePowerSaver.setChecked(powerSaving);
        chkRepeatNotifications.setChecked(repeatNotifications);
        // Settings.canDrawOverlays exists from API 23, so the draw-over-apps row and its separator
        // are shown only there. The switch mirrors whether the grant is currently held.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // render nav helper option
            rlNavHelper.setVisibility(View.VISIBLE);
            vNavHelperSeperator.setVisibility(View.VISIBLE);
            chkNavHelper.setChecked(Settings.canDrawOverlays(this));
        }

        if (chkToggleMapTraffic.isChecked())
            chkToggleMapTraffic.getTrackDrawable().setColorFilter(ContextCompat.getColor(this, R.color.green), PorterDuff.Mode.SRC_IN);

        if (chkTogglePowerSaver.isChecked())
            chkTogglePowerSaver.getTrackDrawable().setColorFilter(ContextCompat.getColor(this, R.color.green), PorterDuff.Mode.SRC_IN);

        if (chkNavHelper.isChecked())
            chkNavHelper.getTrackDrawable().setColorFilter(ContextCompat.getColor(this, R.color.green), PorterDuff.Mode.SRC_IN);

        if (chkRepeatNotifications.isChecked())
            chkRepeatNotifications.getTrackDrawable().setColorFilter(ContextCompat.getColor(this, R.color.green), PorterDuff.Mode.SRC_IN);

        // Each listener keeps its track green while checked and separator-coloured while
        // unchecked. changeSetting and onActivityResult change the state only through setChecked
        // and rely on these listeners to recolour.
        chkToggleMapTraffic.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (chkToggleMapTraffic.isChecked())
                    chkToggleMapTraffic.getTrackDrawable().setColorFilter(ContextCompat.getColor(SettingsActivity.this, R.color.green), PorterDuff.Mode.SRC_IN);
                else
                    chkToggleMapTraffic.getTrackDrawable().setColorFilter(ContextCompat.getColor(SettingsActivity.this, R.color.separator), PorterDuff.Mode.SRC_IN);
            }
        });

        chkTogglePowerSaver.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (chkTogglePowerSaver.isChecked())
                    chkTogglePowerSaver.getTrackDrawable().setColorFilter(ContextCompat.getColor(SettingsActivity.this, R.color.green), PorterDuff.Mode.SRC_IN);
                else
                    chkTogglePowerSaver.getTrackDrawable().setColorFilter(ContextCompat.getColor(SettingsActivity.this, R.color.separator), PorterDuff.Mode.SRC_IN);
            }
        });
        chkNavHelper.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (chkNavHelper.isChecked())
                    chkNavHelper.getTrackDrawable().setColorFilter(ContextCompat.getColor(SettingsActivity.this, R.color.green), PorterDuff.Mode.SRC_IN);
                else
                    chkNavHelper.getTrackDrawable().setColorFilter(ContextCompat.getColor(SettingsActivity.this, R.color.separator), PorterDuff.Mode.SRC_IN);
            }
        });
        chkRepeatNotifications.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (chkRepeatNotifications.isChecked())
                    chkRepeatNotifications.getTrackDrawable().setColorFilter(ContextCompat.getColor(SettingsActivity.this, R.color.green), PorterDuff.Mode.SRC_IN);
                else
                    chkRepeatNotifications.getTrackDrawable().setColorFilter(ContextCompat.getColor(SettingsActivity.this, R.color.separator), PorterDuff.Mode.SRC_IN);
            }
        });
        // Re-reads the stored vibration index and navigation app code so each sheet marks the
        // current choice. Vibration 0 puts the blue triangle on the long row and any other value
        // on the system row. Code 0 marks Google Maps and anything else marks Waze.
        vibrationLevel = appManager.getNotificationVibration(this);
        navigationAppCode = appManager.getNavigationApp(this);

        if (vibrationLevel == 0) {
            imageLong.setImageResource(R.drawable.ic_right_traingle_blue);
            imageSystem.setImageResource(R.drawable.ic_right_triangle_black);
        } else {
            imageSystem.setImageResource(R.drawable.ic_right_traingle_blue);
            imageLong.setImageResource(R.drawable.ic_right_triangle_black);
        }

        if (navigationAppCode == 0) {
            imageGoogleMap.setImageResource(R.drawable.ic_right_traingle_blue);
            imageWaze.setImageResource(R.drawable.ic_right_triangle_black);
        } else {
            imageWaze.setImageResource(R.drawable.ic_right_traingle_blue);
            imageGoogleMap.setImageResource(R.drawable.ic_right_triangle_black);
        }

        // Map style 0 marks the light row and any other value marks the dark row, using the same
        // codes closeMapStyleSelector stores.
        mapStyleCode = appManager.getMapStyleApp(this);

        if (mapStyleCode == 0) {
            imageLightMap.setImageResource(R.drawable.ic_right_traingle_blue);
            imageDarkMap.setImageResource(R.drawable.ic_right_triangle_black);
        } else {
            imageLightMap.setImageResource(R.drawable.ic_right_triangle_black);
            imageDarkMap.setImageResource(R.drawable.ic_right_traingle_blue);
        }


    }

    @Override
    @TargetApi(Build.VERSION_CODES.KITKAT)
    protected void render(Bundle bundle) {
        // A saved-state bundle from onSaveInstanceState takes precedence over the launching
        // intent's extras. This way, vehicle edits already confirmed by the server survive
        // recreation.
        bundle = bundle == null ? getIntent().getExtras() : bundle;
        fleetInfo = bundle.getParcelable(FleetInfo.class.getName());

        // Without a FleetInfo, the vehicle tiles, fields and header are left unset.
        if (fleetInfo == null)
            return;

        // set transport type information
        int transport_type = Utils.toInt(fleetInfo.getTransport_type(), 0);
        // The stored transport type is a string. It is turned into a code and then into a
        // TransportType that selects the matching tile.
        Constants.TransportType transportType = Constants.TransportType.getTransportTypeByCode(transport_type);
        // manageIconUI may empty the fields for foot or select. The texts are set after it, so the
        // fields always end up holding fleetInfo's values, even when hidden.
        manageIconUI(transportType);
        String model = Utils.assign(fleetInfo.getTransport_desc());
        etModel.setText(model);

        String color = Utils.assign(fleetInfo.getColor());
        etColor.setText(color);

        String licensePlate = Utils.assign(fleetInfo.getLicense());
        etLicensePlate.setText(licensePlate);
        // Shows the saved type in the header and clears isVehicleInfoSaving.
        onVehicleInfoChange();
    }

    /**
     * Reads every stored setting into fields before any view is bound; init relies on this order.
     */
    private void initData() {
        isVehicleInfoSaving = false;
        appManager = getAppManager();

        // set vibration levels

        Constants.VibrationLevel[] vibrationLevels = Constants.VibrationLevel.values();
        // The array index equals the enum ordinal, which is how vibrationLevel picks its label.
        this.vibrationLevels = new String[vibrationLevels.length];

        for (int i = 0, length = vibrationLevels.length; i < length; i++)
            this.vibrationLevels[i] = vibrationLevels[i].getMessage(this);

        mapTraffic = appManager.getSetting(this, Keys.Setting.TRAFFIC_ON_MAP);
        powerSaving = appManager.getSetting(this, Keys.Setting.POWER_SAVING);
        repeatNotifications = appManager.getSetting(this, Keys.Setting.REPEAT_NOTIFICATIONS);
        // notificationTone stays null when no tone name is stored, and init then shows the default
        // label.
        if (appManager.getNotificationToneName(this) != null)
            notificationTone = appManager.getNotificationToneName(this);
        vibrationLevel = appManager.getNotificationVibration(this);
        // Stored codes are mapped to Constants entries whose name fields feed the summary labels
        // in init.
        language = Constants.AppLanguage.getLanguageByCode(appManager.getLanguage(this));
        navigationApp = Constants.NavigationApps.getNavigationApp(appManager.getNavigationApp(this));
        mapStyleApp = Constants.MapStyleApps.getMapStyleApp(appManager.getMapStyleApp(this));
    }

    @Override
    public void onBackPressed() {
        // Hardware back and the toolbar back row share performBackAction; only the logged event
        // name differs.
        AppManager.getInstance().logFirebaseEvent("action_settings_android_back");
        performBackAction();
    }

    /**
     * Set to 1 once a different map style has been stored in this session, otherwise 0. It is
     * returned to the caller as map_style_changed.
     */
    private int isMapStyleChanged;

    /**
     * Back closes the first visible sheet in a fixed order: vehicle, ringtone, language,
     * vibration, navigation app, then map style. Only when no sheet is open and no vehicle save is
     * running does the activity finish with RESULT_OK.
     */
    private void performBackAction() {
        if (isProfileUpdating) {
            Utils.snackBar(this, getString(R.string.please_wait_while_updating_data_text), findViewById(R.id.rlParent), 2);
        } else {
            if (layoutVehicleSetting.getVisibility() == View.VISIBLE) {
                closeLayoutWithAnimation(layoutVehicleSetting);
            } else if (layoutRingtoneSetting.getVisibility() == View.VISIBLE) {
                closeLayoutWithAnimation(layoutRingtoneSetting);
            } else if (layoutLanguageSetting.getVisibility() == View.VISIBLE) {
                closeLayoutWithAnimation(layoutLanguageSetting);
            } else if (layoutVibrationSetting.getVisibility() == View.VISIBLE) {
                closeLayoutWithAnimation(layoutVibrationSetting);
            } else if (layoutNavigationAppSetting.getVisibility() == View.VISIBLE) {
                closeLayoutWithAnimation(layoutNavigationAppSetting);
            } else if (layoutMapStyleSetting.getVisibility() == View.VISIBLE) {
                closeLayoutWithAnimation(layoutMapStyleSetting);
            } else {
                if (isVehicleInfoSaving) {
                    Utils.snackBar(this, getString(R.string.please_wait_while_updating_data_text), findViewById(R.id.rlParent), 2);
                } else {
                    // The caller receives fleetInfo, possibly updated by a successful save, under
                    // the FleetInfo class name, together with the map style flag.
                    Bundle bundle = new Bundle();
                    bundle.putParcelable(FleetInfo.class.getName(), fleetInfo);
                    bundle.putInt("map_style_changed", isMapStyleChanged);
                    setResult(RESULT_OK, new Intent().putExtras(bundle));
                    Transition.exit(this);
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {

            case R.id.rlToggleMapTraffic:
                // Each switch row flips its field, then changeSetting stores the value and sets
                // the switch, whose listener recolours the track. The logged event carries the new
                // value.
                mapTraffic = !mapTraffic;
                changeSetting(Keys.Setting.TRAFFIC_ON_MAP, chkToggleMapTraffic, mapTraffic);
                logEvent("hamburger_settings_map_show_traffic", mapTraffic);
                break;

            case R.id.llSelectApp:
                openNavigationAppSelector();
                break;

            case R.id.rlToggleNotificationSound:
                AppManager.getInstance().logFirebaseEvent("setting_notifications_tone");
                openNotificationSoundChooser();
                break;

            case R.id.rlToggleNotificationVibrations:
                openVibrationLevelSelector();
                break;

            case R.id.llChangeLanguage:
                openLanguageSelector();
                break;

            case R.id.llMapStyle:
                openMapStyleSelector();
                break;

            case R.id.rlGoogleMap:
                // Sheet row codes: Google Maps 0 and Waze 1; light map 0 and dark map 1; long
                // vibration 0 and system vibration 1.
                closeNavigationAppSelector(0);
                break;

            case R.id.rlWaze:
                closeNavigationAppSelector(1);
                break;

            case R.id.rlLightMap:
                closeMapStyleSelector(0);
                break;

            case R.id.rlDarkMap:
                closeMapStyleSelector(1);
                break;

            case R.id.rlLongVibration:
                selectVibrationLevel(0);
                break;

            case R.id.rlSystemVibration:
                selectVibrationLevel(1);
                break;

            case R.id.rlTogglePowerSaver:
                powerSaving = !powerSaving;
                changeSetting(Keys.Setting.POWER_SAVING, chkTogglePowerSaver, powerSaving);
                logEvent("hamburger_settings_battery_power_saving", powerSaving);
                break;

            case R.id.rlRepeatNotifications:
                repeatNotifications = !repeatNotifications;
                logEvent("setting_notifications_repeat", repeatNotifications);
                changeSetting(Keys.Setting.REPEAT_NOTIFICATIONS, chkRepeatNotifications, repeatNotifications);
                break;

            case R.id.rlEditVehicle:
                openVehicleInfo();
                break;

            case R.id.rlBack:
                AppManager.getInstance().logFirebaseEvent("action_settings_back");
                performBackAction();
                break;
            case R.id.vOverlay:
                closeOverlayLayout();
                break;
            case R.id.rlNavHelper:
                // Opens the system screen for this package's draw-over-apps grant. Request code
                // 527 is matched in onActivityResult to refresh the switch when the user returns.
                Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                        Uri.parse("package:" + getPackageName()));
                startActivityForResult(intent, 527);
                overridePendingTransition(R.anim.right_in, R.anim.left_out);
                break;

            case R.id.btnSubmitVehicleType:
                // Submit hides the keyboard, closes the vehicle sheet and starts the save.
                closeVehicleInfo();
                break;

            case R.id.etModel:
                // Tapping an edit field raises the soft keyboard for that field explicitly.
                Utils.showSoftKeyboard(this, etModel);
                break;
            case R.id.etColor:
                Utils.showSoftKeyboard(this, etColor);
                break;
            case R.id.etLicensePlate:
                Utils.showSoftKeyboard(this, etLicensePlate);
                break;
        }
    }

    /**
     * Logs eventName with a single boolean argument, selected, which holds the new switch value.
     */
    private void logEvent(String eventName, boolean isEnable) {
        Bundle arg = new Bundle();
        arg.putBoolean("selected", isEnable);
        AppManager.getInstance().logFirebaseEvent(eventName, arg);
    }

    private void openVibrationLevelSelector() {
        openLayoutWithAnimation(layoutVibrationSetting);
        AppManager.getInstance().logFirebaseEvent("hamburger_settings_vibration");
    }

    /**
     * Stores the picked index in the field and in AppManager, moves the blue triangle to its row,
     * updates the summary label, logs the label text and closes the sheet. For example, 1 marks
     * the system row and shows vibrationLevels[1].
     */
    private void selectVibrationLevel(int vibrationLevel) {
        this.vibrationLevel = vibrationLevel;
        if (this.vibrationLevel == 0) {
            imageLong.setImageResource(R.drawable.ic_right_traingle_blue);
            imageSystem.setImageResource(R.drawable.ic_right_triangle_black);
        } else {
            imageSystem.setImageResource(R.drawable.ic_right_traingle_blue);
            imageLong.setImageResource(R.drawable.ic_right_triangle_black);
        }
        tvNotificationVibrations.setText(vibrationLevels[vibrationLevel]);
        appManager.setNotificationVibration(this, vibrationLevel);
        Bundle bundle = new Bundle();
        bundle.putString("Selected Vibration level", vibrationLevels[vibrationLevel]);
        AppManager.getInstance().logFirebaseEvent("hamburger_settings_vibration_selected", bundle);
        closeLayoutWithAnimation(layoutVibrationSetting);
    }

    private void openLanguageSelector() {
        // A new LanguageAdapter is attached on every open, and the pick returns through
        // onLanguageSelected.
        rvLanguageList.setLayoutManager(new LinearLayoutManager(this));
        rvLanguageList.setAdapter(new LanguageAdapter(this));
        openLayoutWithAnimation(layoutLanguageSetting);
        AppManager.getInstance().logFirebaseEvent("hamburger_settings_language");
    }

    /**
     * Updates the summary label, closes the sheet and logs the pick. The snack bar tells the user
     * that the language takes effect only after a restart.
     */
    @Override
    public void onLanguageSelected(String language) {
        tvChangeLanguage.setText(language);
        closeLayoutWithAnimation(layoutLanguageSetting);
        Bundle bundle = new Bundle();
        bundle.putString("language", language);
        AppManager.getInstance().logFirebaseEvent("hamburger_settings_language_selected", bundle);
        Utils.snackBar(this, getString(R.string.language_affects_after_restart_text), findViewById(R.id.rlParent), 2);
    }

    /**
     * Codes read in init to mark the current navigation app and map style rows in their sheets.
     */
    private int navigationAppCode, mapStyleCode;

    public void openNavigationAppSelector() {
        openLayoutWithAnimation(layoutNavigationAppSetting);
        AppManager.getInstance().logFirebaseEvent("hamburger_settings_navigaton");
    }

    /**
     * Code 0 selects Google Maps and any other code selects Waze. The summary label is copied from
     * the tapped row's own text, the code is stored, and the event logs that same text before the
     * sheet closes.
     */
    public void closeNavigationAppSelector(int navigationAppCode) {
        Bundle bundle = new Bundle();
        if (navigationAppCode == 0) {
            imageGoogleMap.setImageResource(R.drawable.ic_right_traingle_blue);
            imageWaze.setImageResource(R.drawable.ic_right_triangle_black);
            tvNavigationApp.setText(tvGoogleMap.getText());
            appManager.setNavigationApp(this, navigationAppCode);
            bundle.putString("selected_app:", "" + tvGoogleMap.getText());
        } else {
            imageWaze.setImageResource(R.drawable.ic_right_traingle_blue);
            imageGoogleMap.setImageResource(R.drawable.ic_right_triangle_black);
            tvNavigationApp.setText(tvWaze.getText());
            appManager.setNavigationApp(this, navigationAppCode);
            bundle.putString("selected_app:", "" + tvWaze.getText());
        }
        AppManager.getInstance().logFirebaseEvent("hamburger_settings_navigation_selected", bundle);
        closeLayoutWithAnimation(layoutNavigationAppSetting);
    }

    private void openMapStyleSelector() {
        AppManager.getInstance().logFirebaseEvent("hamburger_settings_map_style");
        openLayoutWithAnimation(layoutMapStyleSetting);
    }

    /**
     * Acts only when the picked style differs from the stored one. In that case it stores the new
     * style, moves the marks, copies the row text into the summary, sets isMapStyleChanged and
     * closes the sheet. Tapping the stored style again changes nothing and leaves the sheet open.
     */
    private void closeMapStyleSelector(int mapStyleCode) {
        Bundle bundle = new Bundle();
        if (appManager.getMapStyleApp(this) != mapStyleCode) {
            if (mapStyleCode == 0) {
                imageLightMap.setImageResource(R.drawable.ic_right_traingle_blue);
                imageDarkMap.setImageResource(R.drawable.ic_right_triangle_black);
                appManager.setMapStyleApp(this, mapStyleCode);
                bundle.putString("selected_app:", "" + tvLightMap.getText());
                tvMapStyleApp.setText(tvLightMap.getText());
            } else {
                imageLightMap.setImageResource(R.drawable.ic_right_triangle_black);
                imageDarkMap.setImageResource(R.drawable.ic_right_traingle_blue);
                bundle.putString("selected_app:", "" + tvDarkMap.getText());
                appManager.setMapStyleApp(this, mapStyleCode);
                tvMapStyleApp.setText(tvDarkMap.getText());
            }
            isMapStyleChanged = 1;
            AppManager.getInstance().logFirebaseEvent("hamburger_settings_map_style_selected", bundle);
            closeLayoutWithAnimation(layoutMapStyleSetting);
        }
    }

    private void openNotificationSoundChooser() {
        // A fresh RingtoneAdapter is attached each time, and the chosen tone returns through
        // closeNotificationSoundChooser.
        rvRingtoneList.setLayoutManager(new LinearLayoutManager(this));
        rvRingtoneList.setAdapter(new RingtoneAdapter(this));
        openLayoutWithAnimation(layoutRingtoneSetting);

    }

    /**
     * Called by the ringtone adapter. It shows the tone name, using the same default fallback as
     * init, and closes the sheet.
     */
    @Override
    public void closeNotificationSoundChooser(String toneName) {
        tvNotificationsTone.setText(Utils.assign(toneName, getString(R.string.default_text)));
        closeLayoutWithAnimation(layoutRingtoneSetting);
    }

    /**
     * The value is stored first, then setChecked fires the switch listener that recolours the
     * track.
     */
    private void changeSetting(Keys.Setting keyName, SwitchCompat switchCompat, boolean value) {
        appManager.saveSetting(this, keyName, value);
        switchCompat.setChecked(value);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the draw-over-apps request is handled. The switch is set from the actual grant,
        // whatever the user did on the system screen.
        if (requestCode == 527)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                chkNavHelper.setChecked(Settings.canDrawOverlays(this));
            }
    }

    /**
     * Rebuilds the header icon and name from fleetInfo rather than from the pending pick, so after
     * a cancelled failed save it shows the last saved type. It also ends the saving state.
     */
    private void onVehicleInfoChange() {
        int transport_type = Utils.toInt(fleetInfo.getTransport_type(), 0);
        Constants.TransportType transportType = Constants.TransportType.getTransportTypeByCode(transport_type);
        vVehicleIcon.setBackgroundResource(transportType.smallIconResourceId);
        tvVehicleName.setVisibility(View.VISIBLE);
        tvVehicleName.setText(getString(transportType.textResourceId));
        isVehicleInfoSaving = false;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Stored under the same key that render reads, so the current fleetInfo is restored when
        // the activity is recreated.
        outState.putParcelable(FleetInfo.class.getName(), fleetInfo);
        super.onSaveInstanceState(outState);
    }

    private void openVehicleInfo() {
        openLayoutWithAnimation(layoutVehicleSetting);
    }

    /**
     * The header shows the pick immediately, before the server answers. A later
     * onVehicleInfoChange may replace it with fleetInfo's type.
     */
    private void closeVehicleInfo() {
        Utils.hideSoftKeyboard(this);
        tvVehicleName.setVisibility(View.VISIBLE);
        tvVehicleName.setText(selectedVehicleName);
        vVehicleIcon.setBackgroundResource(selectedVehicleIcon);
        closeLayoutWithAnimation(layoutVehicleSetting);
        saveVehicleInfo();
    }

    /**
     * Clears every tile, then records the type, icon and name and highlights that type's tile.
     * Foot and select hide and empty all three edit fields. Bicycle hides model and licence, with
     * their input layouts, and keeps colour. Other types keep every field the reset made visible.
     */
    private void manageIconUI(Constants.TransportType transportType) {
        resetVehicleIconUI();
        selectedVehicleType = transportType.code;
        selectedVehicleIcon = transportType.smallIconResourceId;
        selectedVehicleName = getString(transportType.textResourceId);
        switch (transportType) {
            case SELECT:
            case FOOT:
                imgFoot.setBackgroundResource(R.drawable.walk_large_selected);
                etColor.setVisibility(View.GONE);
                etModel.setVisibility(View.GONE);
                etLicensePlate.setVisibility(View.GONE);
                etColor.setText("");
                etModel.setText("");
                etLicensePlate.setText("");
                rlFoot.setBackgroundResource(R.drawable.green_rounded_border);
                Utils.hideSoftKeyboard(this);
                break;
            case BICYCLE:
                imgCycle.setBackgroundResource(R.drawable.cycle_large_selected);
                etModel.setText("");
                etLicensePlate.setText("");
                etModel.setVisibility(View.GONE);
                etLicensePlate.setVisibility(View.GONE);
                textInputLayoutModel.setVisibility(View.GONE);
                textInputLayoutLicensePlate.setVisibility(View.GONE);
                rlCycle.setBackgroundResource(R.drawable.green_rounded_border);
                break;
            case SCOOTER:
                imgScooter.setBackgroundResource(R.drawable.scooter_large_selected);
                rlScooter.setBackgroundResource(R.drawable.green_rounded_border);
                break;
            case BIKE:
                imgBike.setBackgroundResource(R.drawable.bike_large_selected);
                rlBike.setBackgroundResource(R.drawable.green_rounded_border);
                break;
            case CAR:
                imgCar.setBackgroundResource(R.drawable.car_large_selected);
                rlCar.setBackgroundResource(R.drawable.green_rounded_border);
                break;
            case TRUCK:
                imgTruck.setBackgroundResource(R.drawable.truck_large_selected);
                rlTrucke.setBackgroundResource(R.drawable.green_rounded_border);
                break;
        }
    }

    /**
     * Restores every tile to a grey border and unselected image, and makes all fields and input
     * layouts visible again, so each manageIconUI call starts from the same state.
     */
    private void resetVehicleIconUI() {
        rlFoot.setBackgroundResource(R.drawable.grey_rounded_border);
        rlCycle.setBackgroundResource(R.drawable.grey_rounded_border);
        rlScooter.setBackgroundResource(R.drawable.grey_rounded_border);
        rlBike.setBackgroundResource(R.drawable.grey_rounded_border);
        rlCar.setBackgroundResource(R.drawable.grey_rounded_border);
        rlTrucke.setBackgroundResource(R.drawable.grey_rounded_border);

        imgCar.setBackgroundResource(R.drawable.car_large);
        imgBike.setBackgroundResource(R.drawable.bike_large);
        imgScooter.setBackgroundResource(R.drawable.scooter_large);
        imgCycle.setBackgroundResource(R.drawable.cycle_large);
        imgFoot.setBackgroundResource(R.drawable.walk_large);
        imgTruck.setBackgroundResource(R.drawable.truck_large);

        etColor.setVisibility(View.VISIBLE);
        etModel.setVisibility(View.VISIBLE);
        etLicensePlate.setVisibility(View.VISIBLE);
        textInputLayoutLicensePlate.setVisibility(View.VISIBLE);
        textInputLayoutColor.setVisibility(View.VISIBLE);
        textInputLayoutModel.setVisibility(View.VISIBLE);
        etColor.clearFocus();
    }

    /**
     * Sends the vehicle only when type, model, colour or licence differ from fleetInfo. With no
     * difference, or with no fleetInfo to compare with, nothing is sent and isVehicleInfoSaving is
     * left as it is.
     */
    private void saveVehicleInfo() {
        if (fleetInfo == null)
            return;
        // The type is compared by code. The texts are compared with String.equals, so any
        // character difference counts. For example, if fleetInfo holds red and the field reads
        // Red, isColorChanged is true and a request is sent even when everything else matches.
        final boolean isTypeChanged = selectedVehicleType != Utils.toInt(fleetInfo.getTransport_type(), 0);
        final boolean isModelChanged = !Utils.get(etModel).equals(Utils.assign(fleetInfo.getTransport_desc()));
        final boolean isColorChanged = !Utils.get(etColor).equals(Utils.assign(fleetInfo.getColor()));
        final boolean isLicenseChanged = !Utils.get(etLicensePlate).equals(Utils.assign(fleetInfo.getLicense()));

        if (!(isTypeChanged || isModelChanged || isColorChanged || isLicenseChanged))
            return;

        // From here until success or cancel, back is refused with a wait message.
        isVehicleInfoSaving = true;

        //reset fields if foot or cycle
        Constants.TransportType transportType = Constants.TransportType.getTransportTypeByCode(selectedVehicleType);
        // Clearing happens after the change check, so for foot or select an empty model, colour
        // and licence are sent, and for bicycle an empty model and licence are sent.
        switch (transportType) {
            case SELECT:
                etModel.setText("");
                etColor.setText("");
                etLicensePlate.setText("");
                break;
            case FOOT:
                etModel.setText("");
                etColor.setText("");
                etLicensePlate.setText("");
                break;
            case BICYCLE:
                etModel.setText("");
                etLicensePlate.setText("");
                break;
        }

        // The values are captured once, so the success handler stores exactly what was sent even
        // if the fields or the picked type change while the request runs.
        final int vehicleType = selectedVehicleType;
        final String licencePlate = Utils.get(etLicensePlate);
        final String color = Utils.get(etColor);
        final String model = Utils.get(etModel);
        CommonParams commonParams = new CommonParams.Builder()
                .add("access_token", Dependencies.getAccessToken(this))
                .add("timezone", Dependencies.getTimeZoneInMinutes())
                .add("device_type", 4)
                .add("device_token", Dependencies.getDeviceToken(this))
                .add("transport_type", vehicleType)
                .add("transport_desc", model)
                .add("license", licencePlate)
                .add("color", color)
                .build();
        // On success, fleetInfo takes the sent values and onVehicleInfoChange refreshes the
        // header. On failure, a dialog offers retry or cancel.
        RestClient.getApiInterface(this)
                .editProfile(commonParams.getMap())
                .enqueue(new ResponseResolver<CommonResponse>(this) {
                    @Override
                    public void success(final CommonResponse editProfileResponse) {
                        // The type is stored back as a string, the same form that render and
                        // onVehicleInfoChange parse.
                        fleetInfo.setTransport_type(String.valueOf(vehicleType));
                        fleetInfo.setTransport_desc(model);
                        fleetInfo.setColor(color);
                        fleetInfo.setLicense(licencePlate);
                        onVehicleInfoChange();
                    }

                    @Override
                    public void failure(APIError error) {
                        // The dialog text is the localized failure label followed directly by the
                        // server error message.
                        OptionsDialog optionsDialog = new OptionsDialog.Builder(SettingsActivity.this)
                                .message(SettingsActivity.this.getString(R.string.failed_to_save_profile_text) + error.getMessage())
                                .positiveButton(R.string.retry_text)
                                .negativeButton(R.string.cancel_text)
                                .listener(new OptionsDialog.Listener() {
                                    @Override
                                    public void performPositiveAction(int dialogId, Bundle optional) {
                                        // Retry compares the fields against the unchanged
                                        // fleetInfo again and, when they still differ, sends a new
                                        // request.
                                        saveVehicleInfo();
                                    }

                                    @Override
                                    public void performNegativeAction(int dialogId, Bundle optional) {
                                        // Cancel leaves fleetInfo as it was, restores the header
                                        // from it and ends the saving state. The edit fields keep
                                        // their typed values.
                                        onVehicleInfoChange();
                                    }
                                }).build();
                        optionsDialog.show();
                    }
                });
    }

    /**
     * Tapping the tile of the current type does nothing; any other tile goes through manageIconUI.
     * The cycle tile also raises the keyboard on the colour field, the only field that bicycle
     * keeps.
     */
    public void onSelectVehicleType(View view) {
        switch (view.getId()) {
            case R.id.rlFoot:
                if (selectedVehicleType != Constants.TransportType.FOOT.code)
                    manageIconUI(Constants.TransportType.FOOT);
                break;
            case R.id.rlCycle:
                if (selectedVehicleType != Constants.TransportType.BICYCLE.code) {
                    Utils.showSoftKeyboard(this, etColor);
                    manageIconUI(Constants.TransportType.BICYCLE);
                }

                break;
            case R.id.rlScooter:
                if (selectedVehicleType != Constants.TransportType.SCOOTER.code)
                    manageIconUI(Constants.TransportType.SCOOTER);
                break;
            case R.id.rlBike:
                if (selectedVehicleType != Constants.TransportType.BIKE.code)
                    manageIconUI(Constants.TransportType.BIKE);
                break;
            case R.id.rlCar:
                if (selectedVehicleType != Constants.TransportType.CAR.code)
                    manageIconUI(Constants.TransportType.CAR);
                break;
            case R.id.rlTrucke:
                if (selectedVehicleType != Constants.TransportType.TRUCK.code)
                    manageIconUI(Constants.TransportType.TRUCK);
                break;
        }
    }

    /**
     * Visibility is set when the slide starts, so the sheet is seen moving in. The overlay appears
     * with it and catches taps outside the sheet. The slide lasts 400 ms.
     */
    private void openLayoutWithAnimation(final View layoutToOpen) {
        YoYo.with(Techniques.SlideInUp).withListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                layoutToOpen.setVisibility(View.VISIBLE);
                vOverlay.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {

            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        }).duration(400L).playOn(layoutToOpen);
    }

    /**
     * The sheet and overlay are hidden only when the slide ends, so the whole 400 ms slide-down
     * stays visible.
     */
    public void closeLayoutWithAnimation(final View layoutToClose) {
        YoYo.with(Techniques.SlideOutDown).withListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                vOverlay.setVisibility(View.GONE);
                layoutToClose.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        }).duration(400L).playOn(layoutToClose);
    }

    /**
     * A tap on the overlay closes one sheet: the first visible one, in the same order
     * performBackAction uses. Unlike back, it never finishes the activity.
     */
    private void closeOverlayLayout() {
        if (layoutVehicleSetting.getVisibility() == View.VISIBLE) {
            closeLayoutWithAnimation(layoutVehicleSetting);
            return;
        }
        if (layoutRingtoneSetting.getVisibility() == View.VISIBLE) {
            closeLayoutWithAnimation(layoutRingtoneSetting);
            return;
        }
        if (layoutLanguageSetting.getVisibility() == View.VISIBLE) {
            closeLayoutWithAnimation(layoutLanguageSetting);
            return;
        }

        if (layoutVibrationSetting.getVisibility() == View.VISIBLE) {
            closeLayoutWithAnimation(layoutVibrationSetting);
            return;
        }
        if (layoutNavigationAppSetting.getVisibility() == View.VISIBLE) {
            closeLayoutWithAnimation(layoutNavigationAppSetting);

            return;
        }
        if (layoutMapStyleSetting.getVisibility() == View.VISIBLE) {
            closeLayoutWithAnimation(layoutMapStyleSetting);
        }
    }

}
