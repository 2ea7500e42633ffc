/*
 * Shows a chosen day's logs and work flows. showDay writes the day into lblDate, then starts two
 * independent REST calls whose callbacks fill the log list and rebuild the work-flow list. lblDate
 * doubles as the shared current day, and each callback drops its answer once the label has moved
 * on, so only the latest pick is shown. The work-flow list is kept in workFlows so the three click
 * actions can look up the tapped item by section and row. setupViews uses the views that
 * initializeViews looks up, so it needs that step to have run first.
 */
package com.valdaro.vitadrive.activity;

import android.view.View;
import android.widget.CalendarView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.valdaro.vitadrive.R;
import com.valdaro.vitadrive.adapter.CalendarLogRecyclerViewAdapter;
import com.valdaro.vitadrive.adapter.WorkFlowSectionAdapter;
import com.valdaro.vitadrive.base.interfaces.WorkFlowClickInterface;
import com.valdaro.vitadrive.model.entity.DailyWorkFlowResponseModel;
import com.valdaro.vitadrive.rest.VitaREST;
import com.valdaro.vitadrive.rest.model.DailyCalendarLog;
import com.valdaro.vitadrive.rest.model.DailyWorkFlowItem;
import com.valdaro.vitadrive.rest.model.RESTResponse;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The driver's calendar: a picked day's logs (REST drive/calendar/log/{id}/{date}) and the day's work flow by service
 * (REST Service/GetDriverDailyWorkflows/{id}/{time}). Opens on today.
 */
public class CalendarActivity extends AbstractActivity implements WorkFlowClickInterface {
    public static final String TAG = CalendarActivity.class.getName();
    /**
     * Matches the yyyy-MM-dd form that showDay expects; formatting with Locale.US keeps the digits
     * ASCII whatever the device language.
     */
    private static final String DATE_FORMAT = "yyyy-MM-dd";

    private CalendarView cvCalendar;
    private TextView lblDate, lblCalendarLogsInfo, lblWorkFlowsInfo;
    private RecyclerView rvCalendarLogs, rvWorkFlows;
    private CalendarLogRecyclerViewAdapter calendarLogAdapter;
    /**
     * Replaced, never edited in place, on each work-flow answer; describe reads it by the
     * positions the adapter reports.
     */
    private List<DailyWorkFlowResponseModel> workFlows = new ArrayList<>();

    public CalendarActivity() {
        super(R.layout.activity_calendar);
    }

    @Override
    protected void initializeViews() {
        this.cvCalendar = findViewById(R.id.cv_calendar);
        this.lblDate = findViewById(R.id.lbl_date);
        this.lblCalendarLogsInfo = findViewById(R.id.lbl_calendar_logs_info);
        this.lblWorkFlowsInfo = findViewById(R.id.lbl_work_flows_info);
        this.rvCalendarLogs = findViewById(R.id.rv_calendar_logs);
        this.rvWorkFlows = findViewById(R.id.rv_work_flows);
    }

    @Override
    protected void setupViews() {
        this.calendarLogAdapter = new CalendarLogRecyclerViewAdapter(this);
        this.rvCalendarLogs.setLayoutManager(new LinearLayoutManager(this));
        this.rvCalendarLogs.setAdapter(this.calendarLogAdapter);
        this.rvWorkFlows.setLayoutManager(new LinearLayoutManager(this));
    }

    @Override
    protected void registerViewEvents() {
        this.cvCalendar.setOnDateChangeListener(new CalendarView.OnDateChangeListener() {
            @Override
            public void onSelectedDayChange(CalendarView view, int year, int month, int dayOfMonth) {
                Calendar day = Calendar.getInstance();
                // CalendarView's month is 0-based (0 = January), as Calendar.set expects, so it
                // passes unchanged; the format drops the time of day left over from getInstance.
                day.set(year, month, dayOfMonth);
                showDay(new SimpleDateFormat(DATE_FORMAT, Locale.US).format(day.getTime()));
            }
        });
    }

    @Override
    protected void postInitViews() {
        showDay(new SimpleDateFormat(DATE_FORMAT, Locale.US).format(Calendar.getInstance().getTime()));
    }

    /** Shows the logs and the work flow of a day given as yyyy-MM-dd. */
    public void showDay(String date) {
        // Read once, so both requests use the same user id.
        long userId = sPref().getLong("extra_user_id");
        // Set before the requests because the callbacks compare against this text to know whether
        // their day is still the one shown.
        this.lblDate.setText(date);
        VitaREST.getInstance().getDailyCalendarLogs(userId, date, new Callback<RESTResponse<List<DailyCalendarLog>>>() {
            @Override
            public void onResponse(Call<RESTResponse<List<DailyCalendarLog>>> call, Response<RESTResponse<List<DailyCalendarLog>>> response) {
                // Drops an answer for a day the driver has already left, such as a slow reply for
                // day 3 arriving after day 4 was tapped.
                if (!date.contentEquals(lblDate.getText())) return;
                // logs is null on an HTTP error, a missing body or missing data; all three cases
                // show an empty list with the server error text.
                List<DailyCalendarLog> logs = response.isSuccessful() && response.body() != null ? response.body().getData() : null;
                calendarLogAdapter.setLogs(logs != null ? logs : new ArrayList<DailyCalendarLog>());
                // A null text hides the label, so a non-empty list shows no info line.
                showInfo(lblCalendarLogsInfo, logs == null ? getString(R.string.vita_server_error)
                        : logs.isEmpty() ? "Bu gün için kayıt bulunmuyor." : null);
            }

            @Override
            public void onFailure(Call<RESTResponse<List<DailyCalendarLog>>> call, Throwable t) {
                if (!date.contentEquals(lblDate.getText())) return;
                calendarLogAdapter.setLogs(new ArrayList<DailyCalendarLog>());
                showInfo(lblCalendarLogsInfo, getString(R.string.vita_server_error));
            }
        });
        VitaREST.getInstance().getWorkFlowService(userId, date, new Callback<RESTResponse<List<DailyWorkFlowResponseModel>>>() {
            @Override
            public void onResponse(Call<RESTResponse<List<DailyWorkFlowResponseModel>>> call, Response<RESTResponse<List<DailyWorkFlowResponseModel>>> response) {
                if (!date.contentEquals(lblDate.getText())) return;
                List<DailyWorkFlowResponseModel> flows = response.isSuccessful() && response.body() != null ? response.body().getData() : null;
                workFlows = flows != null ? flows : new ArrayList<DailyWorkFlowResponseModel>();
                // A new adapter is built on each answer around the list just stored in workFlows,
                // so the rows and describe index the same list.
                rvWorkFlows.setAdapter(new WorkFlowSectionAdapter(CalendarActivity.this, workFlows, CalendarActivity.this));
                showInfo(lblWorkFlowsInfo, flows == null ? getString(R.string.vita_server_error)
                        : flows.isEmpty() ? "Bu gün için iş akışı bulunmuyor." : null);
            }

            @Override
            public void onFailure(Call<RESTResponse<List<DailyWorkFlowResponseModel>>> call, Throwable t) {
                if (!date.contentEquals(lblDate.getText())) return;
                workFlows = new ArrayList<>();
                rvWorkFlows.setAdapter(new WorkFlowSectionAdapter(CalendarActivity.this, workFlows, CalendarActivity.this));
                showInfo(lblWorkFlowsInfo, getString(R.string.vita_server_error));
            }
        });
    }

    /**
     * null hides the label (GONE, taking no space); any text shows it.
     */
    private void showInfo(TextView label, String info) {
        label.setText(info);
        label.setVisibility(info == null ? View.GONE : View.VISIBLE);
    }

    private String describe(int sectionPosition, int itemPosition) {
        DailyWorkFlowItem item = this.workFlows.get(sectionPosition).getItems().get(itemPosition);
        // For example, a service described as Morning with hours 07:30 and 08:15 gives "Morning
        // 07:30 - 08:15".
        return this.workFlows.get(sectionPosition).getServiceDescription() + " " + item.getWorkHourStart() + " - " + item.getWorkHourEnd();
    }

    @Override
    public void onSiradakiIsAction(int sectionPosition, int itemPosition) {
        // the next job: back to the day's work orders on the home screen, where it is started
        Toast.makeText(this, "Sıradaki İş: " + describe(sectionPosition, itemPosition), Toast.LENGTH_LONG).show();
        finish();
    }

    @Override
    public void onServisSaatiAction(int sectionPosition, int itemPosition) {
        // its service time has come: back to the day's work orders on the home screen, where it is started
        Toast.makeText(this, "Servis Saati: " + describe(sectionPosition, itemPosition), Toast.LENGTH_LONG).show();
        finish();
    }

    @Override
    public void onBaslayacakAction(int sectionPosition, int itemPosition) {
        // Only shows the item; unlike the other two actions, the calendar stays open.
        Toast.makeText(this, "Başlayacak: " + describe(sectionPosition, itemPosition), Toast.LENGTH_LONG).show();
    }
}
