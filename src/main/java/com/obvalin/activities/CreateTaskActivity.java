/*
 * Screen for building one or more delivery tasks and then sending them to the server in a single
 * request. The FleetInfo layout type decides the flow. Types 1 and 2 go straight to a detail form
 * with start and end times. Other types first offer a pickup or delivery choice, and
 * showEnterDetailsUI then rewrites the type to 3 or 4; later code reads that value to pick the
 * address kind and the saved task type, and the request sends it back as 0. Each saved form
 * becomes a TaskCreated in createdTaskList, shown on a review screen where entries can be edited,
 * deleted or added to. Phone and name fields fetch server suggestions that can fill the other
 * contact fields, and a background lookup fills the address from the device location until the
 * user picks one.
 */
package com.obvalin.activities;

import android.animation.Animator;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.google.android.gms.maps.model.LatLng;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.obvalin.R;
import com.obvalin.activities.addNewTask.GetAddress;
import com.obvalin.adapter.AutofillPhoneAdapter;
import com.obvalin.adapter.CreatedTasksListAdapter;
import com.obvalin.appdata.AppManager;
import com.obvalin.appdata.Constants;
import com.obvalin.appdata.Dependencies;
import com.obvalin.fragment.picker.DatePickerFragment;
import com.obvalin.fragment.picker.TimePickerFragment;
import com.obvalin.location.LocationUtils;
import com.obvalin.metering.utils.MapUtils;
import com.obvalin.model.FleetInfo;
import com.obvalin.model.TaskCreated;
import com.obvalin.model.autofill.Data;
import com.obvalin.model.qrcode.MyPojo;
import com.obvalin.plugin.MaterialEditText;
import com.obvalin.retrofit2.APIError;
import com.obvalin.retrofit2.CommonParams;
import com.obvalin.retrofit2.CommonResponse;
import com.obvalin.retrofit2.ResponseResolver;
import com.obvalin.retrofit2.RestClient;
import com.obvalin.structure.BaseActivity;
import com.obvalin.utility.DateUtils;
import com.obvalin.utility.Log;
import com.obvalin.utility.Transition;
import com.obvalin.utility.Utils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The activity is its own click, date, time and item listener: onClick dispatches on view id, and
 * the picker callbacks write into whichever date fields isStartDate selects.
 */
public class CreateTaskActivity extends BaseActivity implements View.OnClickListener, DatePickerDialog.OnDateSetListener, TimePickerDialog.OnTimeSetListener, AdapterView.OnItemSelectedListener {

	private Button btnSaveDetails;
	private LinearLayout llPickupDeliveryOptions, llAddPickupPoint, llAddDeliveryPoint,llNotesChild,llEndDate;
	private RelativeLayout relTemplateParent,rlDelete;
	private View layoutEnterTaskDetails, layoutReviewDetails;
	/**
	 * Coordinates that go with the address text. They are set by the location lookup, the address
	 * picker or an edited task, and copied into each saved task.
	 */
	private LatLng latlng;
	/**
	 * Holds the latest location lookup. resetAddress replaces it, and an address pick or a task
	 * edit cancels it, so a late result cannot overwrite a chosen address.
	 */
	private SetAddress setAddress = new SetAddress();
	private FleetInfo fleetInfo;
	private TextView tvHeading,tvAddDeliveryPoint;
	private ImageView imgClose;
	
	/**
	 * View ids kept in final fields so onClick can compare against them in its if chain.
	 */
	private final int iPickup = R.id.btnPickup, iDelivery = R.id.btnDelivery, iDelete = R.id.rlDelete, iClose = R.id.rlClose, iSaveDetails = R.id.btnSaveDetails;
	
	// For Datepicker
	private int year = 0, month = 0, day = 0, hour = 0, minute = -1, endYear = 0, endMonth = 0, endDay = 0, endHour = 0, endMinute = -1;
	/**
	 * Chooses which set of fields the pickers and setDateTimeText read and write: true for the
	 * start time in metDate, false for the end time in metEndTime. A minute of -1 or zero end date
	 * fields mean not yet set, which the pickers check before presetting.
	 */
	private boolean isStartDate;

	private RecyclerView rvTasks;
	/**
	 * Tasks saved so far, in order. The adapter shows this list, notifyAdapter reads its last
	 * entry to choose the add buttons, and createArray turns it into the request.
	 */
	private List<TaskCreated> createdTaskList = new ArrayList<>();
	private MaterialEditText etTemplate, metAddress, metDate, metEndTime, metEmail;
	private AutoCompleteTextView metPhone,metUserName;
	private TextView tvAddNotes;
	private EditText etDescription, tvNotes, etOrderId;
	private CreatedTasksListAdapter createdTasksListAdapter;
	/**
	 * Task being edited, or null when the form adds a new one. saveDetails updates it in place and
	 * the delete button removes it.
	 */
	private TaskCreated editableTask;

	/** Template */
	private String[] templatesArray;
	private RecyclerView recyclerView;

	private final int iStartDate = R.id.llStartTime, iEndDate = R.id.llEndTime, iAddress = R.id.llAddress, iAddPickupPoint = R.id.llAddPickupPoint, iAddDeliveryPoint = R.id.llAddDeliveryPoint, iCreateOrder = R.id.btnCreateOrder;
	/**
	 * Request arrays filled by createArray and read right after by createTask.
	 */
	JSONArray pickpups, deliveries, appointments;
	private Button buttonScan;
	private IntentIntegrator qrScan;
	private ArrayAdapter arrayAdapter;
	/**
	 * Set when a suggestion is picked so the text changes that follow send no new lookup; it is
	 * reset only when a later suggestion response is shown.
	 */
	private boolean dismissDropDown = false;
	private AutofillPhoneAdapter autofillPhoneAdapter;
	/**
	 * Skips the lookup for exactly one text change: editTask sets it before filling a field, and
	 * the watcher clears it after that change.
	 */
	private boolean dismissDropDownAfterReturn = false;
	/**
	 * Which field the last suggestion list belongs to, phone or name; setDetails reads it to
	 * decide which other field to fill.
	 */
	String dataType;
	/**
	 * Index of the picked suggestion in the response that filled the list.
	 */
	private int pos;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_create_task);
		// On recreation the saved state is read instead of the intent, so a layout type already
		// rewritten to 3 or 4 is kept; AppManager's copy is the last fallback.
		fleetInfo = ((savedInstanceState == null ? getIntent().getExtras() : savedInstanceState)).getParcelable(FleetInfo.class.getName());
		if (fleetInfo == null) {
			fleetInfo = AppManager.getInstance().getFleetInfo();
		}
		tvHeading = (TextView) findViewById(R.id.tvHeading);
		imgClose = (ImageView) findViewById(R.id.imgClose);
		rlDelete = (RelativeLayout) findViewById(R.id.rlDelete);
		llPickupDeliveryOptions = (LinearLayout) findViewById(R.id.llPickupDeliveryOptions);
		layoutEnterTaskDetails = findViewById(R.id.layoutEnterDetails);

		Button btnPickup = (Button) findViewById(R.id.btnPickup);
		Button btnDelivery = (Button) findViewById(R.id.btnDelivery);
		etDescription = (EditText) findViewById(R.id.etNotes);
		buttonScan = (Button) findViewById(R.id.buttonScan);
		// Scan results come back through onActivityResult under IntentIntegrator.REQUEST_CODE.
		qrScan = new IntentIntegrator(this);
		etOrderId = (EditText) findViewById(R.id.etOrderId);
		metPhone = (AutoCompleteTextView) findViewById(R.id.metPhone);
		recyclerView=(RecyclerView) findViewById(R.id.recyclerview);

		// Each change sends a phone lookup unless a pick or a programmatic fill has set one of the
		// two flags; empty text sends nothing.
		metPhone.addTextChangedListener(new TextWatcher() {

			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if(!dismissDropDown && !dismissDropDownAfterReturn) {
					Log.e("characters", s.toString().trim());
					if (!s.toString().isEmpty()) {
						getPhoneSuggestion(s.toString().trim());
					}
				}

				// Cleared after every change, so only the one change right after editTask set it
				// is skipped.
				dismissDropDownAfterReturn=false;
			}

			public void beforeTextChanged(CharSequence s, int start,
										  int count, int after) {

			}

			public void afterTextChanged(Editable s) {

			}
		});
		metEmail = (MaterialEditText) findViewById(R.id.metEmail);
		metUserName=(AutoCompleteTextView) findViewById(R.id.metUserName);

		// Same flow as the phone watcher, but it sends a name lookup.
		metUserName.addTextChangedListener(new TextWatcher() {

			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if(!dismissDropDown && !dismissDropDownAfterReturn) {
					Log.e("characters", s.toString().trim());
					if (!s.toString().isEmpty()) {
						getNameSuggestion(s.toString().trim());
					}
				}

				dismissDropDownAfterReturn=false;
			}

			public void beforeTextChanged(CharSequence s, int start,
										  int count, int after) {

			}

			public void afterTextChanged(Editable s) {

			}
		});

		metDate = (MaterialEditText) findViewById(R.id.metDate);
		metEndTime = (MaterialEditText) findViewById(R.id.metEndTime);
		llEndDate = (LinearLayout) findViewById(R.id.llEndTime);
		LinearLayout llAddress = (LinearLayout) findViewById(R.id.llAddress);
		metAddress = (MaterialEditText) findViewById(R.id.metAddress);
		relTemplateParent = (RelativeLayout) findViewById(R.id.relTemplateParent);
		etTemplate = (MaterialEditText) findViewById(R.id.et_template);
		etTemplate.setFloatingLabelText(getString(R.string.template));
		llAddPickupPoint = (LinearLayout) findViewById(R.id.llAddPickupPoint);
		llAddDeliveryPoint = (LinearLayout) findViewById(R.id.llAddDeliveryPoint);
		tvAddDeliveryPoint = (TextView)findViewById(R.id.tvAddDeliveryPoint);
		btnSaveDetails = (Button) findViewById(R.id.btnSaveDetails);
		layoutReviewDetails = findViewById(R.id.layoutReviewDetails);
		// Both the row layouts and the fields inside them get the listener, since onClick treats
		// either id as the same action.
		Utils.setOnClickListener(this, btnPickup, btnDelivery, findViewById(R.id.rlClose), btnSaveDetails, findViewById(R.id.llStartTime), metDate, llEndDate, metEndTime, llAddress, metAddress, llAddDeliveryPoint, llAddPickupPoint, relTemplateParent, buttonScan, etTemplate, findViewById(R.id.btnCreateOrder), rlDelete);
		// Runs after all views above are bound; render itself defers its work.
		render();
	}

	/**
	 * Sends the typed text as customer_phone. A response is shown by setDropDownAdapter and a
	 * failure is only logged. Each success replaces the list, so the last response to arrive is
	 * the one shown.
	 */
	private void getPhoneSuggestion(CharSequence s) {
            final CommonParams commonParams = new CommonParams.Builder()
                    .add("access_token", Dependencies.getAccessToken(this))
                    .add("customer_phone", s.equals("")?"":s.toString().trim())
                    .build();
            RestClient.getApiInterface(this).autoCompletePhone(commonParams.getMap()).enqueue(new ResponseResolver<CommonResponse>(this, false, true) {
                @Override
                public void success(CommonResponse commonResponse) {
					// Recorded when the response arrives, so setDetails later fills the name field
					// from the picked entry.
					dataType="phone";
					setDropDownAdapter(commonResponse,dataType);
                }

                @Override
                public void failure(APIError error) {
					Log.e("error",error.getMessage());
                }
            });

    }

	/**
	 * Name counterpart of getPhoneSuggestion; it sends customer_name and marks the list as name.
	 */
	private void getNameSuggestion(CharSequence s) {
		final CommonParams commonParams = new CommonParams.Builder()
				.add("access_token", Dependencies.getAccessToken(this))
				.add("customer_name", s.equals("")?"":s.toString().trim())
				.build();
		RestClient.getApiInterface(this).autoCompleteName(commonParams.getMap()).enqueue(new ResponseResolver<CommonResponse>(this, false, true) {
			@Override
			public void success(CommonResponse commonResponse) {
				dataType="name";
                setDropDownAdapter(commonResponse,dataType);

			}

			@Override
			public void failure(APIError error) {
				Log.e("error",error.getMessage());
			}
		});

	}

	/**
	 * Builds one entry per record, phone numbers or usernames depending on type, so list index p
	 * matches record index p in data. The click listener captures this same data, which lets pos
	 * index back into it.
	 */
	private void setDropDownAdapter(CommonResponse commonResponse,String type) {


		final Data data=commonResponse.toResponseModel(Data.class);

		List<String> list = new ArrayList<>();
		for(int p=0;p<data.getData().size();p++){
            if(type.equalsIgnoreCase("phone")){
				list.add(data.getData().get(p).getCustomerPhone());
			}else{
                list.add(data.getData().get(p).getCustomerUsername());
            }

			Log.e("list",list.get(p).toString());
		}
		// Each entry is shown as a single text row.
		arrayAdapter = new ArrayAdapter(this,android.R.layout.select_dialog_item, list);
		if(type.equalsIgnoreCase("phone")) {
			// A threshold of 1 lets the list open from the first character typed.
			metPhone.setThreshold(1);
			metPhone.setAdapter(arrayAdapter);
			// The drop-down opens only when no pick is in progress. The flag is then cleared so
			// later responses open it again.
			if(!dismissDropDown) {
			metPhone.showDropDown();
			}
			dismissDropDown=false;
			metPhone.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    metPhone.dismissDropDown();
                    // Set before setDetails and before the widget's own fill of the picked text,
                    // so the text changes both cause send no lookups.
                    dismissDropDown=true;
					pos = position;

					setDetails(data);
					Utils.hideSoftKeyboard(CreateTaskActivity.this);
				}
			});
		}else{
			metUserName.setThreshold(1);
			metUserName.setAdapter(arrayAdapter);
			if(!dismissDropDown) {
				metUserName.showDropDown();
			}
			dismissDropDown=false;
			metUserName.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    metUserName.dismissDropDown();
                    dismissDropDown=true;
					pos = position;

					setDetails(data);
					Utils.hideSoftKeyboard(CreateTaskActivity.this);
				}
			});
		}


	}

	/**
	 * Fills the contact fields from record pos of the last response: the field other than the one
	 * picked, plus address and email.
	 */
	private void setDetails(Data data) {
		if(dataType.equalsIgnoreCase("phone")){
			metUserName.setText(data.getData().get(pos).getCustomerUsername());
		}else{
			metPhone.setText(data.getData().get(pos).getCustomerPhone());
		}
		metAddress.setText(data.getData().get(pos).getCustomerAddress());
		metEmail.setText(data.getData().get(pos).getCustomerEmail());


	}

	private void render() {
		// Deferred by 100 ms, so the first screen, the address lookup, the template request and
		// the default times all start just after onCreate returns.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				rvTasks = (RecyclerView) findViewById(R.id.rvTasks);
				rvTasks.setLayoutManager(new LinearLayoutManager(CreateTaskActivity.this, LinearLayoutManager.VERTICAL, false));
				rvTasks.setNestedScrollingEnabled(false);
				// Types 1 and 2 open the form directly; other types start on the pickup or
				// delivery choice.
				if (fleetInfo.getLayoutType() == 1 || fleetInfo.getLayoutType() == 2) {
					showEnterDetailsUI(false);
				} else {
					showPickupDeliveryOptions();
				}
				resetAddress();
				getTemplates();
				resetDateTime();
			}
		}, 100);
	}

	private void resetAddress() {
		// Replaces both the address text and latlng with the device's last known location,
		// discarding any address picked earlier. A pick made before the lookup ends cancels it.
		setAddress = new SetAddress();
		setAddress.execute();
	}

	/**
	 * Sets the start to now plus 15 minutes and, for types 1 and 2, the end to 30 minutes after
	 * that. At 10:50 the start shows 11:05 AM and the end 11:35 AM. Calendar carries any overflow,
	 * so at 23:50 the start becomes 00:05 on the next day. Each set of fields is filled before its
	 * setDateTimeText call, which formats from them.
	 */
	private void resetDateTime() {
		final Calendar calendar = Calendar.getInstance();
		calendar.add(Calendar.MINUTE, 15);
		year = calendar.get(Calendar.YEAR);
		month = calendar.get(Calendar.MONTH);
		day = calendar.get(Calendar.DAY_OF_MONTH);
		hour = calendar.get(Calendar.HOUR_OF_DAY);
		minute = calendar.get(Calendar.MINUTE);
		isStartDate = true;
		setDateTimeText();
		if(fleetInfo.getLayoutType() == 1 || fleetInfo.getLayoutType() == 2) {
			llEndDate.setVisibility(View.VISIBLE);
			calendar.add(Calendar.MINUTE, 30);
			endYear = calendar.get(Calendar.YEAR);
			endMonth = calendar.get(Calendar.MONTH);
			endDay = calendar.get(Calendar.DAY_OF_MONTH);
			endHour = calendar.get(Calendar.HOUR_OF_DAY);
			endMinute = calendar.get(Calendar.MINUTE);
			// Left false afterwards; onClick sets it again before each picker opens.
			isStartDate = false;
			setDateTimeText();
		}
	}

	// Show pick-up delivery options
	private void showPickupDeliveryOptions() {
		// Makes the choice panel visible as the bounce starts, and restores the new-task heading
		// and close icon when it ends.
		YoYo.with(Techniques.BounceInUp).duration(300).withListener(new Animator.AnimatorListener() {
			@Override
			public void onAnimationStart(Animator animation) {
				llPickupDeliveryOptions.setVisibility(android.view.View.VISIBLE);
			}

			@Override
			public void onAnimationEnd(Animator animation) {
				tvHeading.setText(getString(R.string.add_new_task));
				imgClose.setBackgroundResource(R.drawable.ic_close_menu);
			}

			@Override
			public void onAnimationCancel(Animator animation) {

			}

			@Override
			public void onAnimationRepeat(Animator animation) {

			}
		}).playOn(llPickupDeliveryOptions);
	}

	@Override
	public void onClick(View view) {
		// The keyboard is hidden on every click, before dispatch.
		Utils.hideSoftKeyboard(this, metDate);
		int i = view.getId();
		// The choice panel slides away and the form opens in pickup or delivery mode. Contact
		// fields and address are cleared, but the date and time are kept.
		if (i == iPickup || i == iDelivery) {
			openAddNewPointLayout(i == iPickup);
			clearUIForPD();
		} else if (i == iClose) {
			performBackAction();
		} else if (i == iSaveDetails) {
			// Nothing is saved when validation fails, since isValidDetails has already shown the
			// error.
			if (isValidDetails()) {
				saveDetails();
			}
		} else if (i == iStartDate || i == metDate.getId()) {
			isStartDate = true;
			openDatePicker();
		} else if (i == iEndDate || i == metEndTime.getId()) {
			isStartDate = false;
			openDatePicker();
		} else if (i == iAddress || i == metAddress.getId()) {
			// Address kind follows the current layout type: 0 or 3 asks for a pickup address, 4
			// for a delivery address, and others for a plain address. The pick returns under code
			// 520.
			switch (getFleetInfo().getLayoutType()) {
				case 0:
				case 3:
					startActivityForResult(new Intent(this, GetAddress.class).putExtra("address_type", "pickup"), 520);
					break;
				case 4:
					startActivityForResult(new Intent(this, GetAddress.class).putExtra("address_type", "delivery"), 520);
					break;
				default:
					startActivityForResult(new Intent(this, GetAddress.class).putExtra("address_type", "address"), 520);
					break;
			}
			overridePendingTransition(R.anim.right_in, R.anim.left_out);
		} else if (i == iAddPickupPoint) {
			hideReviewTaskLayout(true);
		} else if (i == iAddDeliveryPoint) {
			hideReviewTaskLayout(false);
		} else if (i == iCreateOrder) {
			// Builds the request arrays from the list and sends them.
			createArray();
		} else if (i == R.id.et_template || i == R.id.relTemplateParent) {
			// The chosen name returns under code 537.
			startActivityForResult(new Intent(this, SearchTemplateActivity.class).putExtra("templates_array", templatesArray), 537);
		} else if (i == R.id.buttonScan) {
			qrScan.initiateScan();
		} else if (i == iDelete) {
			// The delete button is shown only in edit mode. With editableTask null the remove
			// finds nothing, and notifyAdapter just refreshes.
			createdTaskList.remove(editableTask);
			notifyAdapter();
		}
	}

	/**
	 * Slides the review screen out, then opens the form in the given mode once the animation ends.
	 */
	private void hideReviewTaskLayout(final boolean isPickup) {
		YoYo.with(Techniques.SlideOutDown).duration(500).withListener(new Animator.AnimatorListener() {
			@Override
			public void onAnimationStart(Animator animation) {

			}

			@Override
			public void onAnimationEnd(Animator animation) {
				layoutReviewDetails.setVisibility(android.view.View.GONE);
				showEnterDetailsUI(isPickup);
			}

			@Override
			public void onAnimationCancel(Animator animation) {
			}

			@Override
			public void onAnimationRepeat(Animator animation) {

			}
		}).playOn(layoutReviewDetails);
	}

	/**
	 * For types 1 and 2 the start must be strictly before the end. Equal times, such as both at
	 * 11:05 AM, fail the check, show the invalid end date message and save nothing. The empty
	 * branch is the accepted case. Other types skip the check.
	 */
	private void saveDetails() {
		switch (getFleetInfo().getLayoutType()) {
			case 1:
			case 2:
			if(DateUtils.getInstance().getDate(getFormattedDate(metDate.getText().toString().trim())).compareTo(DateUtils.getInstance().getDate(getEndTime()))<0){
			}else {
				Utils.snackBar(this, getString(R.string.invalid_end_date), metDate,2);
				return;
			}
				break;
			default:
				break;
		}
		// In edit mode the existing object is overwritten in place, so it keeps its list position
		// and is not added again.
		TaskCreated taskCreated = editableTask == null ? new TaskCreated() : editableTask;
		taskCreated.setAddress(metAddress.getText().toString());
		taskCreated.setName(metUserName.getText().toString());
		taskCreated.setLatlng(latlng);
		taskCreated.setPhone(metPhone.getText().toString());
		taskCreated.setTemplate_name(etTemplate.getText().toString());
		taskCreated.setDescription(etDescription.getText().toString());
		taskCreated.setOrderId(etOrderId.getText().toString());
		// Reads the type as it stands now, which in the pickup and delivery flow is 3 or 4, as set
		// by showEnterDetailsUI.
		taskCreated.setTaskType(getFleetInfo().getLayoutType());
		taskCreated.setDate(metDate.getText().toString().trim());
		taskCreated.setEndDate(metEndTime.getText().toString().trim());
		taskCreated.setEmail(metEmail.getText().toString());
		if (editableTask == null) {
			createdTaskList.add(taskCreated);
		}
		notifyAdapter();
	}

	/**
	 * Leaves edit mode and sets the add buttons from the last task's type. It then refreshes the
	 * list and moves to the review screen, or back to the starting screen when the list is empty.
	 */
	private void notifyAdapter() {
		editableTask = null;
		if (!createdTaskList.isEmpty()) {
			switch (createdTaskList.get(createdTaskList.size() - 1).getTaskType()) {
				case PICK_UP:
					llAddDeliveryPoint.setVisibility(android.view.View.VISIBLE);
					llAddPickupPoint.setVisibility(android.view.View.VISIBLE);
					tvAddDeliveryPoint.setText(getString(R.string.add_delivery_point));
					break;
				case DELIVERY:
					llAddPickupPoint.setVisibility(android.view.View.GONE);
					llAddDeliveryPoint.setVisibility(android.view.View.VISIBLE);
					tvAddDeliveryPoint.setText(getString(R.string.add_another_delivery_point));
					// Counts pickups across the whole list; with two or more, the delivery button
					// is hidden again. For example, pickup, pickup, delivery hides it, while
					// pickup, delivery keeps it.
					int count = 0;
					for (TaskCreated taskCreated : createdTaskList) {
						if (taskCreated.getTaskType() == Constants.TaskType.PICK_UP) {
							if (++count >= 2) {
								llAddDeliveryPoint.setVisibility(android.view.View.GONE);
								break;
							}
						}
					}
					break;
				case MOBILE_WORKFORCE:
					llAddDeliveryPoint.setVisibility(android.view.View.VISIBLE);
					llAddPickupPoint.setVisibility(android.view.View.GONE);
					tvAddDeliveryPoint.setText(getString(R.string.add_another_fos));
					break;
				case APPOINTMENT:
					llAddDeliveryPoint.setVisibility(android.view.View.VISIBLE);
					llAddPickupPoint.setVisibility(android.view.View.GONE);
					tvAddDeliveryPoint.setText(getString(R.string.add_another_appointment));
					break;
			}
		}
		// The adapter is made on the first save, because rvTasks is only bound inside render's
		// delayed run.
		if (createdTasksListAdapter == null) {
			setAdapter();
		} else {
			createdTasksListAdapter.notifyDataSetChanged();
		}
		Log.i("createdTaskList", "" + createdTaskList);
		// hideEnterDetailsUI picks the next screen once its animation ends.
		hideEnterDetailsUI(createdTaskList.isEmpty());
		// Clears the form and restarts the default times and device address for the next entry.
		clearUI();
		rlDelete.setVisibility(android.view.View.GONE);
	}

	/**
	 * Resets every form field, the default times and the device address for a new entry.
	 */
	private void clearUI(){
		etDescription.setText("");
		metPhone.setText("");
		metUserName.setText("");
		metEmail.setText("");
		etTemplate.setText("");
		etOrderId.setText("");
		resetDateTime();
		resetAddress();
	}
	/**
	 * Same as clearUI but keeps the chosen date and time; used when switching between pickup and
	 * delivery.
	 */
	void clearUIForPD() {
		etDescription.setText("");
		metPhone.setText("");
		metUserName.setText("");
		metEmail.setText("");
		etTemplate.setText("");
		etOrderId.setText("");
		resetAddress();

	}

	/**
	 * Converts the display format to the request format in the device locale it is shown in, for example
	 * "02:30 PM" becomes "14:30:00".
	 */
	public String getFormattedDate(String dateTime) {
		return DateUtils.getInstance().parseDateAs(dateTime, "dd MMM, yyyy, hh:mm aa", "yyyy-MM-dd HH:mm:ss");
	}

	/**
	 * End-field counterpart of getFormattedDate; saveDetails uses both to compare start and end.
	 */
	public String getEndTime() {
		return DateUtils.getInstance().parseDateAs(metEndTime.getText().toString().trim(), "dd MMM, yyyy, hh:mm aa", "yyyy-MM-dd HH:mm:ss");
	}

	/**
	 * Checks phone, then email, then address, and stops at the first failure with an error on that
	 * field and focus moved to it. Phone and email may be empty; the address may not.
	 */
	private boolean isValidDetails() {
		// Everything but digits and dots is stripped, so (020) 555-12 is checked as 02055512.
		String mobileNumber = Utils.get(metPhone).replaceAll("[^\\d.]", "");
		if (!mobileNumber.isEmpty()) {
			boolean isValid = false;

			// A validator that throws counts as an invalid number.
			try {
				isValid = Utils.isValidPhoneNumber(mobileNumber);
			} catch (Exception e) {
				Log.e(TAG, "Validating Phone Number: " + e);
			}

			if (!isValid) {
				Utils.setErrorOn(metPhone, getString(R.string.invalid_phone_number));
				metPhone.requestFocus();
				return false;
			}
		}


		if (!metEmail.getText().toString().isEmpty()) {
			if (!Utils.isEmailValid(metEmail.getText().toString())) {
				metEmail.setError(getString(R.string.invalid_email));
				metEmail.requestFocus();
				return false;
			}
		}


		if (metAddress.getText().toString().isEmpty()) {
			metAddress.setError(getString(R.string.required));
			metAddress.requestFocus();
			return false;
		}
		return true;
	}

	/**
	 * Types 1 and 2 put every task into appointments with start and end times. Other types split
	 * tasks into pickups and deliveries by task type, with a single time each. A task without
	 * coordinates sends empty latitude and longitude strings.
	 */
	private void createArray() {
		try {

			switch (getFleetInfo().getLayoutType()) {
				case 1:
				case 2:
					appointments = new JSONArray();
					for (TaskCreated taskCreated : createdTaskList) {
						JSONObject jsonObject = new JSONObject();
						jsonObject.put("address", taskCreated.getAddress());
						jsonObject.put("name", taskCreated.getName());
						LatLng latLng = taskCreated.getLatlng();
						jsonObject.put("latitude", latLng != null ? "" + latLng.latitude : "");
						jsonObject.put("longitude", latLng != null ? "" + latLng.longitude : "");
						jsonObject.put("phone", taskCreated.getPhone());
						jsonObject.put("template_name", taskCreated.getTemplate_name());
						jsonObject.put("description",taskCreated.getDescription());
						jsonObject.put("start_time", getFormattedDate(taskCreated.getDate()));
						jsonObject.put("end_time", getFormattedDate(taskCreated.getEndDate()));
						jsonObject.put("email", taskCreated.getEmail());
						jsonObject.put("order_id", taskCreated.getOrderId());
						appointments.put(jsonObject);
					}
					break;
				default:
					pickpups = new JSONArray();
					deliveries = new JSONArray();
					for (TaskCreated taskCreated : createdTaskList) {
						JSONObject jsonObject = new JSONObject();
						jsonObject.put("address", taskCreated.getAddress());
						jsonObject.put("name", taskCreated.getName());
						LatLng latLng = taskCreated.getLatlng();
						jsonObject.put("latitude", latLng != null ? "" + latLng.latitude : "");
						jsonObject.put("longitude", latLng != null ? "" + latLng.longitude : "");
						jsonObject.put("phone", taskCreated.getPhone());
						jsonObject.put("template_name", taskCreated.getTemplate_name());
						jsonObject.put("description",taskCreated.getDescription());
						jsonObject.put("time", getFormattedDate(taskCreated.getDate()));
						jsonObject.put("email", taskCreated.getEmail());
						jsonObject.put("order_id", taskCreated.getOrderId());
						if (taskCreated.getTaskType() == Constants.TaskType.PICK_UP) {
							pickpups.put(jsonObject);
						} else {
							deliveries.put(jsonObject);
						}
					}
					break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		createTask();
	}

	/**
	 * API call to create tasks
	 */
	private void createTask() {

		// Modes 3 and 4 exist only on the client and go to the server as 0, as in getTemplates.
		int layoutType = fleetInfo.getLayoutType();
		if (layoutType == 3 || layoutType == 4) {
			layoutType = 0;
		}
		final CommonParams.Builder builder = new CommonParams.Builder()
				.add("pickups", pickpups)
				.add("deliveries", deliveries)
				.add("appointments", appointments)
				.add("access_token", Dependencies.getAccessToken(this))
				.add("fleet_id", getFleetInfo().getFleet_id())
				.add("layout_type", layoutType);

		final CommonParams commonParams = builder.build();
		RestClient.getApiInterface(this).createTask(commonParams.getMap())
				.enqueue(new ResponseResolver<CommonResponse>(this, true, true) {
					@Override
					public void success(final CommonResponse commonResponse) {
						// On success the result tells the caller to reload its task list before
						// the screen closes.
						AppManager.getInstance().logFirebaseEvent("create_task_created");
						final Bundle extras = new Bundle();
						extras.putBoolean("reload_tasks_list", true);
						final Intent intent = new Intent();
						intent.putExtras(extras);
						setResult(RESULT_OK, intent);
						Transition.exit(CreateTaskActivity.this);
					}

					@Override
					public void failure(APIError error) {

					}
				});
	}

	/**
	 * Slides the choice panel out and, once it is hidden, opens the form in the chosen mode.
	 */
	private void openAddNewPointLayout(final boolean isPickup) {
		YoYo.with(Techniques.SlideOutDown).duration(200).withListener(new Animator.AnimatorListener() {
			@Override
			public void onAnimationStart(Animator animation) {
			}

			@Override
			public void onAnimationEnd(Animator animation) {
				llPickupDeliveryOptions.setVisibility(android.view.View.GONE);
				showEnterDetailsUI(isPickup);
			}

			@Override
			public void onAnimationCancel(Animator animation) {
			}

			@Override
			public void onAnimationRepeat(Animator animation) {
			}
		}).playOn(llPickupDeliveryOptions);
	}

	/**
	 * Sets the heading, save label and date label for the current layout type and edit state, then
	 * bounces the form in.
	 */
	private void showEnterDetailsUI(final boolean isPickup) {
		switch (getFleetInfo().getLayoutType()) {
			default:
				if (editableTask != null) {
					tvHeading.setText(getString(isPickup ? R.string.edit_pickup_point : R.string.edit_delivery_point));
				} else {
					tvHeading.setText(getString(isPickup ? R.string.add_pickup_point : R.string.add_delivery_point));
				}
				btnSaveDetails.setText(getString(isPickup ? R.string.save_pickup_point : R.string.save_delivery_point));
				metDate.setFloatingLabelText(getString(isPickup ? R.string.pickup_before : R.string.deliver_before));
				// Rewrites the shared layout type to 3 for pickup or 4 for delivery. onClick,
				// saveDetails, createArray and createTask read this value later, so it decides the
				// address kind, the saved task type and the array a task goes into.
				getFleetInfo().setLayoutType(String.valueOf(isPickup ? 3 : 4));
				break;
			// Types 2 and 1 keep their type and ignore isPickup.
			case 2:
				tvHeading.setText(getString(editableTask != null ? R.string.edit_fos : R.string.add_fos));
				btnSaveDetails.setText(getString(R.string.save_fos));
				break;
			case 1:
				tvHeading.setText(getString(editableTask != null ? R.string.edit_appointment : R.string.add_appointment));
				btnSaveDetails.setText(getString(R.string.save_appointment));
				break;
		}
		imgClose.setBackgroundResource(R.drawable.back);
		YoYo.with(Techniques.BounceInUp).duration(500).withListener(new Animator.AnimatorListener() {
			@Override
			public void onAnimationStart(Animator animation) {
				layoutEnterTaskDetails.setVisibility(android.view.View.VISIBLE);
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
		}).playOn(layoutEnterTaskDetails);
	}

	/**
	 * After the form slides out, isBack true returns to the starting screen for the layout type,
	 * and false shows the review list.
	 */
	private void hideEnterDetailsUI(final boolean isBack) {
		YoYo.with(Techniques.SlideOutDown).duration(500).withListener(new Animator.AnimatorListener() {
			@Override
			public void onAnimationStart(Animator animation) {

			}

			@Override
			public void onAnimationEnd(Animator animation) {
				layoutEnterTaskDetails.setVisibility(android.view.View.GONE);
				if (isBack) {
					if (fleetInfo.getLayoutType() == 1 || fleetInfo.getLayoutType() == 2) {
						showEnterDetailsUI(false);
					} else {
						showPickupDeliveryOptions();
					}
				} else {
					showReviewTaskLayout();
				}
			}

			@Override
			public void onAnimationCancel(Animator animation) {
			}

			@Override
			public void onAnimationRepeat(Animator animation) {
			}
		}).playOn(layoutEnterTaskDetails);
	}

	/**
	 * Restores the new-task heading and close icon, then bounces the review list in.
	 */
	private void showReviewTaskLayout() {
		tvHeading.setText(getString(R.string.add_new_task));
		imgClose.setBackgroundResource(R.drawable.ic_close_menu);
		YoYo.with(Techniques.BounceInUp).duration(500).withListener(new Animator.AnimatorListener() {
			@Override
			public void onAnimationStart(Animator animation) {
				layoutReviewDetails.setVisibility(android.view.View.VISIBLE);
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
		}).playOn(layoutReviewDetails);
	}

	/** Date and Time picker section starts */

	public void setDateTimeText() {
		// Builds day/month/year and hour minute text from the stored fields, then reparses it into
		// the display form. Calendar months start at 0, hence month + 1. For example, hour 14 and
		// minute 5 give "14 5", shown as 02:05 PM.
		if (isStartDate) {
			String time = hour + " " + minute;
			String date = (day + "/" + ((month + 1)) + "/" + year);
			metDate.setText(DateUtils.getInstance().parseDateAs(date + " " + time, "dd/MM/yyyy HH mm",
					"dd MMM, yyyy, hh:mm aa"));
		} else {
			String time = endHour + " " + endMinute;
			String date = (endDay + "/" + ((endMonth + 1)) + "/" + endYear);
			metEndTime.setText(DateUtils.getInstance().parseDateAs(date + " " + time, "dd/MM/yyyy HH mm",
					"dd MMM, yyyy, hh:mm aa"));
		}
	}

	/**
	 * Falls back to the intent's copy when the field is null.
	 */
	public FleetInfo getFleetInfo() {
		return fleetInfo != null ? fleetInfo : (FleetInfo) getIntent().getExtras().getParcelable(FleetInfo.class.getName());
	}

	/** Opens date picker */
	public void openDatePicker() {
		// Past days cannot be picked. The picker starts on the stored date when one is set. The
		// end fields stay zero until resetDateTime fills them for types 1 and 2, so for other
		// types the end picker opens without a preset.
		final DatePickerFragment newFragment = new DatePickerFragment();
		newFragment.setListener(this);
		newFragment.setMinDate(System.currentTimeMillis());
		if (isStartDate) {
			if (year > 0 && month >= 0 && day > 0) {
				newFragment.setDay(day);
				newFragment.setMonth(month);
				newFragment.setYear(year);
			}
		} else {
			if (endYear > 0 && endMonth >= 0 && endDay > 0) {
				newFragment.setDay(endDay);
				newFragment.setMonth(endMonth);
				newFragment.setYear(endYear);
			}
		}
		newFragment.show(getSupportFragmentManager(), TAG);
	}

	/**
	 * Shows time picker.
	 */
	public void showTimePicker() {
		// Presets the stored hour and minute only when both are set; a minute of -1 means none.
		final TimePickerFragment newFragment = new TimePickerFragment();
		newFragment.setListener(this);
		if (isStartDate) {
			if (hour >= 0 && minute >= 0) {
				newFragment.setHour(hour);
				newFragment.setMinute(minute);
			}
		} else {
			if (endHour >= 0 && endMinute >= 0) {
				newFragment.setHour(endHour);
				newFragment.setMinute(endMinute);
			}
		}
		newFragment.show(getSupportFragmentManager(), TAG);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void onDateSet(DatePicker view, int yearOfYear, int month, int dayOfMonth) {
		// The time picker follows only while the date picker view is shown; onTimeSet then writes
		// the combined text.
		setDateVariables(yearOfYear, month, dayOfMonth);
		if (view.isShown()) {
			showTimePicker();
		}
	}

	/**
	 * Interface method {@inheritDoc}
	 */
	@Override
	public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
		final Calendar calendar = Calendar.getInstance();
		Log.i("Year","=="+year+"==="+calendar.get(Calendar.YEAR));
		Log.i("month","=="+month+"==="+calendar.get(Calendar.MONTH));
		Log.i("day","=="+day+"==="+calendar.get(Calendar.DAY_OF_MONTH));
		Log.i("hour","=="+hourOfDay+"==="+calendar.get(Calendar.HOUR));
		Log.i("minute","=="+minute+"==="+calendar.get(Calendar.MINUTE));
		// Stores into the start or end fields per isStartDate, then shows the result in the
		// matching field.
		setTimeVariables(hourOfDay, minute);
		setDateTimeText();
	}

	/**
	 * Sets date in class variables.
	 *
	 * @param yearOfYear int
	 * @param month      int
	 * @param dayOfMonth    int
	 */
	public void setDateVariables(int yearOfYear, int month, int dayOfMonth) {
		// Only the fields are written here; the visible text changes later, in onTimeSet.
		if (isStartDate) {
			year = yearOfYear;
			this.month = month;
			day = dayOfMonth;
		} else {
			endYear = yearOfYear;
			endMonth = month;
			endDay = dayOfMonth;
		}
	}

	/**
	 * Sets time in class variables.
	 *
	 * @param hour   int
	 * @param minute int
	 */
	public void setTimeVariables(int hour, int minute) {
		if (isStartDate) {
			this.hour = hour;
			this.minute = minute;
		} else {
			endHour = hour;
			endMinute = minute;
		}

	}

	/** Date and Time picker section ends */

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.e(TAG, "onActivityResult: " + requestCode);
		// Results other than RESULT_OK change nothing.
		if (resultCode == RESULT_OK) {
			Bundle bundle = data.getExtras();
			switch (requestCode) {
				case 520:
					// Cancels a running location lookup first, so its result cannot replace the
					// picked address and coordinates.
					setAddress.cancel(false);
					metAddress.setText(bundle.getString("selected_address"));
					latlng = bundle.getParcelable("selected_latlng");
					break;
				case 537:
					etTemplate.setText(bundle.getString("selected_template"));
					break;
				case IntentIntegrator.REQUEST_CODE:
					IntentResult result = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);
					if (result != null) {
						// Null contents get a toast and leave the order id unchanged.
						if (result.getContents() == null) {
							Toast.makeText(this, R.string.resultNotFound, Toast.LENGTH_LONG).show();
						} else {
							try {
								Log.e(this.getString(R.string.jsonResult), "" + result.getContents());
								MyPojo myPojo = new MyPojo();
								// If reading the parsed code throws, the raw scanned text becomes
								// the order id.
								etOrderId.setText(myPojo.getPrintLetterBarcodeData().getUid());
							} catch (Exception e) {
								e.printStackTrace();
								etOrderId.setText(result.getContents());
							}
						}
					}
					break;
			}
		}
	}

	@Override
	protected void  onSaveInstanceState(Bundle savedInstanceState){
		// Lets onCreate restore fleetInfo, including any layout type rewrite, after recreation.
		savedInstanceState.putParcelable(FleetInfo.class.getName(), fleetInfo);
		super.onSaveInstanceState(savedInstanceState);
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		// Maps the selected row to the same index in templatesArray, which is only filled once
		// templates load.
		etTemplate.setText(templatesArray[position]);
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}

	/** API call to get templates */
	public void getTemplates() {
		// The template field stays disabled until a non-empty list arrives; an empty list or a
		// failure hides it.
		relTemplateParent.setEnabled(false);
		etTemplate.setEnabled(false);
		int layoutType = fleetInfo.getLayoutType();
		if (layoutType == 3 || layoutType == 4) {
			layoutType = 0;
		}
		Log.i(TAG, "getFleet_id(): " + fleetInfo.getFleet_id());
		final CommonParams commonParams = new CommonParams.Builder()
				.add("access_token", Dependencies.getAccessToken(this))
				.add("fleet_id", fleetInfo.getFleet_id())
				.add("layout_type", layoutType)
				.build();

		RestClient.getApiInterface(this).getTemplates(commonParams.getMap()).enqueue(new ResponseResolver<CommonResponse>(this, false, false) {
			@Override
			public void success(final CommonResponse commonResponse) {
				// The response body is read as a plain array of template names.
				String[] template_names = commonResponse.toResponseModel(String[].class);
				initializeTemplates(template_names);
			}

			@Override
			public void failure(APIError error) {
				initializeTemplates(null);
			}
		});

	}

	public void initializeTemplates(String[] template_names) {
		// Null and empty arrays are both treated as no templates.
		if (template_names != null && template_names.length > 0) {
			relTemplateParent.setVisibility(View.VISIBLE);
			relTemplateParent.setEnabled(true);
			etTemplate.setEnabled(true);
			templatesArray = template_names;
		} else {
			relTemplateParent.setVisibility(View.GONE);
		}
	}

	@Override
	public void onBackPressed() {
		performBackAction();
	}

	/**
	 * Inside the form, types 1 and 2 close the screen, since the form is their starting screen.
	 * Other types leave the form for the review list or, with nothing saved, for the choice panel.
	 * Outside the form, the screen closes.
	 */
	private void performBackAction() {
		if (layoutEnterTaskDetails.getVisibility() == android.view.View.VISIBLE) {
			if (getFleetInfo().getLayoutType() == 1 || getFleetInfo().getLayoutType() == 2) {
				exit();
			} else {
				// Leaving the form ends edit mode, as notifyAdapter does after a save.
				editableTask = null;
				rlDelete.setVisibility(android.view.View.GONE);
				hideEnterDetailsUI(createdTaskList.isEmpty());
			}
		} else {
			exit();
		}
	}

	/**
	 * Returns RESULT_OK with empty extras, so unlike a successful create it carries no reload
	 * flag.
	 */
	private void exit() {
		final Bundle extras = new Bundle();
		final Intent intent = new Intent();
		intent.putExtras(extras);
		setResult(RESULT_OK, intent);
		Transition.exit(this);
	}

	/**
	 * Looks up the location and address off the main thread; both are set back on the main thread,
	 * unless the lookup was cancelled meanwhile.
	 */
	private class SetAddress extends AsyncTask<String, Void, String> {
		/**
		 * Kept so onPostExecute can set latlng together with the address text on the main thread.
		 */
		private LatLng deviceLatLng;

		@Override
		protected String doInBackground(String... params) {
			Log.i("doInBackground", "doInBackground");
			deviceLatLng = LocationUtils.getLastLatLng(CreateTaskActivity.this);
			// The address is resolved from those same coordinates within the same background run.
			return MapUtils.getGAPIAddress(deviceLatLng);
		}

		@Override
		protected void onPostExecute(String result) {
			latlng = deviceLatLng;
			metAddress.setText(result);
		}
	}

	//for recyclerView
	private void setAdapter() {
		// Any failure while building the adapter is printed and reported in a snackbar instead of
		// crashing.
		try {
			createdTasksListAdapter = new CreatedTasksListAdapter(this, createdTaskList);
			rvTasks.setAdapter(createdTasksListAdapter);
		} catch (Exception e) {
			e.printStackTrace();
			Utils.snackBar(this, "Parse problem", findViewById(R.id.rlParent), 0);
		}
	}

	/**
	 * Loads a saved task into the form for editing. editableTask is set before the slide animation
	 * ends, so the form opens with the edit heading. The layout type is also set to 3 or 4
	 * according to whether the task is a pickup. The location lookup is cancelled so the stored
	 * address and coordinates stay.
	 */
	public void editTask(TaskCreated taskCreated) {
		dismissDropDownAfterReturn=true;
		this.editableTask = taskCreated;
		hideReviewTaskLayout(taskCreated.getTaskType() == Constants.TaskType.PICK_UP);
		etDescription.setText(taskCreated.getDescription());
		metPhone.setText(taskCreated.getPhone());
		// Set again because the phone fill above has already used up the previous one.
		dismissDropDownAfterReturn=true;
		metUserName.setText(taskCreated.getName());
		metEmail.setText(taskCreated.getEmail());
		metDate.setText(taskCreated.getDate());
		setAddress.cancel(false);
		metAddress.setText(taskCreated.getAddress());
		latlng = taskCreated.getLatlng();
		metEndTime.setText(taskCreated.getEndDate());
		etTemplate.setText(taskCreated.getTemplate_name());
		rlDelete.setVisibility(android.view.View.VISIBLE);
		etOrderId.setText(taskCreated.getOrderId());
	}
}
