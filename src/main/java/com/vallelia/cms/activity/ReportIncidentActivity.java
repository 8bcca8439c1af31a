/*
 * Collects an incident report through a form and sends it to a save presenter, and can fetch a COD
 * date for a transaction ID through a second presenter. Category, type, priority and assignee are
 * picked from dialogs built from the incident master bean held by AppController. Each pick shows
 * the item's text and stores its ID in a field that submit later sends. RO choices come from two
 * parallel string lists in the launching intent: 'LocationList' is shown and 'LocationCode' is the
 * value, matched by index. Results arrive through the SaveIncidentInteractor and
 * GetCODDateInteractor callbacks, which dismiss the loading dialog shown before each request.
 */
package com.vallelia.cms.activity;

import android.content.DialogInterface;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.vallelia.cms.AppController;
import com.vallelia.cms.R;
import com.vallelia.cms.beans.BaseResponse;
import com.vallelia.cms.beans.IncidentInternalResponse;
import com.vallelia.cms.beans.IncidentMasterBean;
import com.vallelia.cms.enums.SpinnerType;
import com.vallelia.cms.interactors.GetCODDateInteractor;
import com.vallelia.cms.interactors.SaveIncidentInteractor;
import com.vallelia.cms.presenter.ReportIncidentGetCODDatePresenter;
import com.vallelia.cms.presenter.SaveIncidentPresenter;
import com.vallelia.cms.utils.DataVaultHelper;
import com.vallelia.cms.utils.Utils;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Activity To Take and Save Incident Details
 */
public class ReportIncidentActivity extends BaseActivity implements View.OnClickListener,
        SaveIncidentInteractor, GetCODDateInteractor
{
    private EditText    etTitle, etDescription, et_trans_id, et_cod_date;
    private Button      btnCancel, btnSubmit;

    private TextView    tvCategory, tvTypeId, tvPriority, tvAssignTo, Tv_ro_id;

    private ImageView Search_cod_date;
    /**
     * Backend IDs that pair with the labels shown in the TextViews. They are set only by dialog
     * picks, and ROID also from the intent's first location code, so each stays null until chosen.
     */
    private String      category, typeId, priority, assignTo, ROID;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The locale is applied before setContentView so that the inflated layout resolves its
        // strings in the saved language.
        LanguageSelection();
        setContentView(R.layout.activity_report_incident);
        init();
    }

    /**
     * Replaces the resource configuration's locale with the language code stored by
     * DataVaultHelper. updateConfiguration changes these Resources, so later getString calls in
     * this activity use that language.
     */
    private void LanguageSelection() {
        DataVaultHelper dataVaultHelper = new DataVaultHelper(this);

        Resources res = getResources();
        Locale myLocale = new Locale(dataVaultHelper.getLangValue());
        DisplayMetrics dm = res.getDisplayMetrics();
        Configuration conf = res.getConfiguration();
        conf.locale = myLocale;
        res.updateConfiguration(conf, dm);
    }

    private void init()
    {
        initView();
        initData();
        initListener();
        setActionBarTitle();
    }

    private void setActionBarTitle()
    {
        TextView tvTitle = (TextView)findViewById(R.id.tv_title);
        tvTitle.setText(getResources().getString(R.string.crt_incident));
    }

    private void initView()
    {
        tvAssignTo = (TextView)findViewById(R.id.tv_assign_to);
        tvPriority = (TextView)findViewById(R.id.tv_priority);
        tvTypeId = (TextView)findViewById(R.id.tv_incident_type);
        tvCategory = (TextView)findViewById(R.id.tv_category);
        etDescription = (EditText)findViewById(R.id.et_description);
        etTitle = (EditText)findViewById(R.id.et_title);
        btnCancel = (Button)findViewById(R.id.btn_cancel);
        btnSubmit = (Button)findViewById(R.id.btn_submit);
        Tv_ro_id = (TextView)findViewById(R.id.tv_ro_id);

        et_trans_id = (EditText)findViewById(R.id.et_trans_id);
        et_cod_date = (EditText)findViewById(R.id.et_cod_date);

        Search_cod_date = (ImageView)findViewById(R.id.search_cod_date);

        // The COD date field cannot be edited by hand; only the Success callback of the COD date
        // request fills it.
        et_cod_date.setClickable(false);
        et_cod_date.setEnabled(false);

        // When the activity is launched with location lists, the first entry is preselected: its
        // label is shown and the code at the same index, 0, becomes ROID.
        if (getIntent().getStringArrayListExtra("LocationList") != null) {
            Tv_ro_id
                    .setText(getIntent().getStringArrayListExtra("LocationList").get(0));
            ROID = getIntent().getStringArrayListExtra("LocationCode").get(0);
        }
    }

    private void initData()
    {

    }

    private void initListener()
    {
        tvAssignTo.setOnClickListener(this);
        tvPriority.setOnClickListener(this);
        tvTypeId.setOnClickListener(this);
        tvCategory.setOnClickListener(this);
        btnSubmit.setOnClickListener(this);
        btnCancel.setOnClickListener(this);
        Tv_ro_id.setOnClickListener(this);
        Search_cod_date.setOnClickListener(this);
    }

    @Override
    public void onClick(View v)
    {
        // Dispatches by view ID. Cancel closes the screen, submit validates and sends, the search
        // icon requests the COD date, and each label opens its pick list.
        switch (v.getId())
        {

        case R.id.btn_cancel:
            finish();
            break;
        case R.id.btn_submit:
            submit();
            break;

        case R.id.search_cod_date:
            // The COD date lookup needs both a transaction ID and a selected RO. If either is
            // missing, a toast names what is missing and no request is sent.
            if(!(et_trans_id.getText().toString().equals("")) && et_trans_id.getText().toString()!=null){
                if(ROID!=null && !(ROID.equals(""))){
                    Utils.showDialog(this, getResources().getString(R.string.loading));
                    DataVaultHelper dataVaultHelper = new DataVaultHelper(this);

                    String userCode = dataVaultHelper.getUserCode();
                    String password = dataVaultHelper.getPassword();

                    ReportIncidentGetCODDatePresenter presenter = new ReportIncidentGetCODDatePresenter(this, this);
                    // The credentials, device IMEI, transaction ID, ROID and current COD date text
                    // are sent. The reply arrives in Success or Failed.
                    presenter.GetCODDateRequest(userCode, password, Utils.getImeiNo(this),et_trans_id.getText().toString(),ROID,et_cod_date.getText().toString());
                }else {
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.report_incdnt_text_2), Toast.LENGTH_LONG).show();
                }
            }
            else {
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.report_incdnt_text_1), Toast.LENGTH_LONG).show();
            }
            break;
        case R.id.tv_assign_to:
            setAssignToList(SpinnerType.ASSIGN_TO);
            break;

        case R.id.tv_category:
            setAssignToList(SpinnerType.INCIDENT_CATEGORY);
            break;

        case R.id.tv_incident_type:
            setAssignToList(SpinnerType.TYPE);
            break;

        case R.id.tv_priority:

            setAssignToList(SpinnerType.PRIORITY);
            break;

        case R.id.tv_ro_id:

            setAssignToList(SpinnerType.RO_ID);
            break;
        default:
            break;
        }
    }

    private void submit()
    {
        // The loading dialog is shown and the save request sent only after validate passes.
        // onSaveSuccess or onSavingError dismisses the dialog.
        if (validate())
        {
            Utils.showDialog(this, getResources().getString(R.string.loading));
            DataVaultHelper dataVaultHelper = new DataVaultHelper(this);

            String userCode = dataVaultHelper.getUserCode();
            String password = dataVaultHelper.getPassword();
            SaveIncidentPresenter presenter = new SaveIncidentPresenter(this, this);
            // The picked IDs (assignTo, category, typeId, priority, ROID) are sent, not the
            // displayed labels, together with the typed title, description, transaction ID and COD
            // date.
            presenter.initSavingRequest(userCode, password, Utils.getImeiNo(this),
                    assignTo, category, typeId, priority, etTitle.getText().toString(),
                    etDescription.getText().toString(),et_trans_id.getText().toString(),ROID,et_cod_date.getText().toString());
        }
    }

    /**
     * Checks the fields in form order and keeps only the first missing field's message, so the
     * user sees one alert at a time. An empty msg means every checked field is filled, and true is
     * returned.
     */
    private boolean validate()
    {
        boolean valid = true;
        String msg = "";

        if (Utils.isNullOrBlank(tvCategory.getText().toString()))
        {
            msg = getResources().getString(R.string.report_incdnt_text_3);
        }

        else if (Utils.isNullOrBlank(tvTypeId.getText().toString()))
        {
            msg = getResources().getString(R.string.report_incdnt_text_4);
        }

        else if (Utils.isNullOrBlank(tvPriority.getText().toString()))
        {
            msg = getResources().getString(R.string.report_incdnt_text_5);
        }

        else if (Utils.isNullOrBlank(tvAssignTo.getText().toString()))
        {
            msg = getResources().getString(R.string.report_incdnt_text_6);
        }

        else if (Utils.isNullOrBlank(etTitle.getText().toString()))
        {
            msg = getResources().getString(R.string.report_incdnt_text_7);
        }

        else if (Utils.isNullOrBlank(etDescription.getText().toString()))
        {
            msg = getResources().getString(R.string.report_incdnt_text_8);
        }
        else if (Utils.isNullOrBlank(et_trans_id.getText().toString()))
        {
            msg = getResources().getString(R.string.report_incdnt_text_9);
        }
        else if (Utils.isNullOrBlank(et_cod_date.getText().toString()))
        {
            msg = getResources().getString(R.string.report_incdnt_text_10);
        }

        if (!Utils.isNullOrBlank(msg))
        {
            valid = false;
            Utils.showAlert(this, msg);
        }
        return valid;
    }

    /**
     * Builds the display list for the chosen picker from the master bean in AppController and
     * opens the dialog. The bean is passed along so the click handler can map the picked index
     * back to an ID.
     */
    private void setAssignToList(SpinnerType type)
    {
        AppController appController = (AppController)getApplicationContext();
        IncidentMasterBean bean = appController.getListIncidentMaster();

        switch (type)
        {

        case PRIORITY:
            showLocationListDialog(getStringList(bean.getPriorityList()), type, bean);
            break;
        case INCIDENT_CATEGORY:
            showLocationListDialog(getStringList(bean.getCateogoryList()), type, bean);
            break;
        case ASSIGN_TO:
            showLocationListDialog(getStringList(bean.getAssignList()), type, bean);
            break;
        case TYPE:
            showLocationListDialog(getStringList(bean.getTypeList()), type, bean);
            break;
        case RO_ID:
            // Opened without a location list there is nothing to pick, as in initViews.
            if (getIntent().getStringArrayListExtra("LocationList") != null)
                showLocationListDialog(getIntent().getStringArrayListExtra("LocationList"), type, bean);
            break;
        default:
            break;

        }
    }

    /**
     * Maps each IncidentInternalResponse to its display value in the same order, so a dialog index
     * equals a list index. A null or empty list yields an empty list.
     */
    private ArrayList<String> getStringList(ArrayList<IncidentInternalResponse> list)
    {
        ArrayList<String> stringList = new ArrayList<String>();

        if (!Utils.isNullOrEmptyList(list))
        {
            for (IncidentInternalResponse bean : list)
            {
                stringList.add(bean.getValue());
            }
        }
        return stringList;
    }

    private void showLocationListDialog(final ArrayList<String> listLocation,
            final SpinnerType type, final IncidentMasterBean bean)
    {
        // The list is copied into an array because AlertDialog.Builder.setItems takes a
        // CharSequence array. The order is kept, and the index lookups below rely on it.
        final CharSequence[] items = new CharSequence[listLocation.size()];

        for (int i = 0; i < listLocation.size(); i++)
        {
            items[i] = listLocation.get(i);
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // The title is "Select " followed by the SpinnerType's getType text.
        builder.setTitle("Select " + type.getType());
        builder.setItems(items, new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int item)
            {

                switch (type)
                {

                case PRIORITY:
                    tvPriority.setText(items[item]);
                    // The clicked index selects the same position in the bean list to get its ID.
                    // For example, picking the third shown priority stores
                    // getPriorityList().get(2).getID().
                    priority = bean.getPriorityList().get(item).getID();
                    break;
                case INCIDENT_CATEGORY:
                    tvCategory.setText(items[item]);
                    category = bean.getCateogoryList().get(item).getID();
                    break;
                case ASSIGN_TO:
                    tvAssignTo.setText(items[item]);
                    assignTo = bean.getAssignList().get(item).getID();
                    break;
                case TYPE:
                    tvTypeId.setText(items[item]);
                    typeId = bean.getTypeList().get(item).getID();
                    break;
                case RO_ID:
                    Tv_ro_id.setText(items[item]);
                    // RO labels and codes are parallel intent lists, so the label at index item
                    // pairs with the code at that same index.
                    ROID = getIntent().getStringArrayListExtra("LocationCode").get(item);
                    break;
                default:
                    break;

                }
            }
        });
        AlertDialog alert = builder.create();
        alert.show();

    }

    @Override
    public void onSavingError(String msg)
    {
        Utils.dismissDialog();
        Utils.showAlert(this, msg);

    }

    @Override
    public void onNoNetwork()
    {

    }

    @Override
    public void onSaveSuccess(BaseResponse response)
    {
        Utils.dismissDialog();
        if (response != null)
        {
            if (!Utils.isNullOrBlank(response.getMessage()))
            {
                showAlert(response.getMessage());
            }
            else
            {
                Utils.showAlert(this, getString(R.string.something_went_wrong_alert));
            }
        }
        else
        {
            Utils.showAlert(this, getString(R.string.something_went_wrong_alert));
        }

    }

    /**
     * Builds the dialog with create and then configures it directly. Its OK button dismisses the
     * dialog and finishes the activity; it is used after a successful save.
     */
    public void showAlert(String msg)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        final android.support.v7.app.AlertDialog alert = builder.create();
        alert.setMessage(msg);
        alert.setTitle(getResources().getString(
                R.string.alert));
        alert.setButton(DialogInterface.BUTTON_POSITIVE,
                getResources().getString(R.string.dialog_ok),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which)
                    {
                        alert.dismiss();
                        ReportIncidentActivity.this.finish();
                    }
                });

        alert.show();
    }

    @Override
    public void onSessionExpired(String error) {
        logout();
    }

    /**
     * Puts the returned value into the read-only COD date field. A null or blank value shows a
     * generic alert and leaves the field unchanged.
     */
    @Override public void Success(String CODDate) {
        Utils.dismissDialog();
        if (CODDate != null)
        {
            if (!Utils.isNullOrBlank(CODDate))
            {
                et_cod_date.setText(CODDate);
            }
            else
            {
                Utils.showAlert(this, getString(R.string.something_went_wrong_alert));
            }
        }
        else
        {
            Utils.showAlert(this, getString(R.string.something_went_wrong_alert));
        }
    }

    /**
     * Closes the loading dialog and shows the failure message for the COD date request; the form
     * is left as it was.
     */
    @Override public void Failed(String msg) {
        Utils.dismissDialog();
        Utils.showAlert(this, msg);
    }
    /**
     * Reports this screen by name to AppController's screen tracking on every resume.
     */
    @Override protected void onResume()
    {
        ((AppController)getApplicationContext()).trackScreenView("ReportIncidentActivity");
        super.onResume();
    }
}
