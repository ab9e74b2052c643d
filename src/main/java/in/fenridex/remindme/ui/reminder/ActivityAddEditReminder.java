/*
 * Shows one reminder for adding, viewing or editing, and writes it to the repository on save.
 * onCreate reads the launch extras and picks the mode. A nonzero reminder id loads the stored
 * reminder in view or edit mode; otherwise a new model is filled from saved preferences. Two lists
 * of option rows show the model as text. Pickers and dialogs write to either the model or the row
 * text, and applyInputs turns the time and date rows back into one timestamp before validation and
 * saving. Back and up both pass through hasUnsavedInput, which may ask for confirmation before the
 * screen closes.
 */
package in.fenridex.remindme.ui.reminder;

import android.app.Activity;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.speech.RecognizerIntent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;
import com.wdullaer.materialdatetimepicker.time.RadialPickerLayout;
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog;

import in.fenridex.remindme.LApplication;
import in.fenridex.remindme.R;
import in.fenridex.remindme.core.adapter.CategoryAdapter2;
import in.fenridex.remindme.core.adapter.CheckboxAdapter;
import in.fenridex.remindme.core.adapter.ReminderOptionAdapter;
import in.fenridex.remindme.data.helpers.AppFlags;
import in.fenridex.remindme.data.helpers.Prefs;
import in.fenridex.remindme.data.helpers.ReminderRepository;
import in.fenridex.remindme.data.models.CheckboxItem;
import in.fenridex.remindme.data.models.ReminderRow;
import in.fenridex.remindme.data.database.Reminder;
import in.fenridex.remindme.ui.ActivityBase;
import in.fenridex.remindme.utils.AppUtils;
import in.fenridex.remindme.utils.CategoryDialog;
import in.fenridex.remindme.utils.Toaster;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

/**
 * Acts as the option click listener for both row adapters, so every row tap in either list arrives
 * at onOptionSelected with the row's numeric id.
 */
public class ActivityAddEditReminder extends ActivityBase implements ReminderOptionAdapter.OptionClickListener
{
    private static final String TAG = ActivityAddEditReminder.class.getSimpleName();

    @BindView(R.id.iv_save_edit)
    ImageView ivSaveEdit;
    @BindView(R.id.et_reminder)
    EditText etReminder;
    @BindView(R.id.rv_reminder_options)
    RecyclerView rvReminderOptions;
    /**
     * Holds the time row (101) and the date row (102). Their displayed strings are the only store
     * of the chosen time and date until applyInputs parses them.
     */
    ReminderOptionAdapter optionsAdapter;
    @BindView(R.id.rv_reminder_options_advanced)
    RecyclerView rvReminderOptionsAdvanced;
    /**
     * Holds the rows from 103 upward: repeat, category, ringtone, ring duration and the three
     * switches. Refresh methods and toggles address rows here by id.
     */
    ReminderOptionAdapter advancedOptionsAdapter;
    @BindView(R.id.iv_advanced)
    ImageView ivAdvanced;
    private DatePickerDialog datePickerDialog;
    private TimePickerDialog timePickerDialog;
    /**
     * Shared by every picker dialog except the discard confirmation. Each show method returns
     * early while this dialog is showing, so only one of them is open at a time.
     */
    private AlertDialog dialog;
    @BindView(R.id.ll_ad_holder_top)
    LinearLayout llAdHolderTop;
    @BindView(R.id.ll_ad_holder_bottom)
    LinearLayout llAdHolderBottom;

    /**
     * Zero means a new reminder. Any other value is looked up in the repository in onCreate and
     * again in hasUnsavedInput.
     */
    private int reminderId;
    /**
     * Flipped by the advanced arrow. It starts false, so the first tap shows the advanced list.
     */
    private boolean advancedVisible;
    /**
     * True when the screen was opened for editing, or once the user taps the edit button.
     * hasUnsavedInput compares against the stored reminder only when this is set.
     */
    private boolean isEdit;
    /**
     * True while inputs accept changes. onOptionSelected ignores row taps when it is false, and
     * onCreateOptionsMenu chooses between the speech and delete actions by it.
     */
    private boolean editing;
    /**
     * Time of the last save/edit button tap. It starts at 0, so the first tap always passes the
     * 500 ms check.
     */
    private long lastClickTime;
    private Reminder reminder;
    /**
     * Text shared into the screen. When present it replaces the stored reminder text in the
     * editor.
     */
    private String reminderText;
    /**
     * Category given in the launch extras. It is applied only to a new reminder.
     */
    private String defaultCategoryId;


    /**
     * Builds both row lists from the current reminder model, so reminder must be assigned before
     * this runs. Rows built with a second argument of 1 are switches whose checked state comes
     * from the model.
     */
    private void setupOptions()
    {
        // The time and date texts come from the model's dateTime, or the "select" label when it is
        // 0.
        ArrayList<ReminderRow> mainItems = new ArrayList<>();
        mainItems.add(new ReminderRow(101, 0, R.drawable.clock_outline, getString(R.string.time), getTimeText()));
        mainItems.add(new ReminderRow(102, 0, R.drawable.calendar_range, getString(R.string.date), getDateText()));
        optionsAdapter = new ReminderOptionAdapter(this, this, mainItems);
        rvReminderOptions.setLayoutManager(new LinearLayoutManager(this));
        rvReminderOptions.setAdapter(optionsAdapter);
        rvReminderOptions.setNestedScrollingEnabled(false);

        ArrayList<ReminderRow> advancedItems = new ArrayList<>();
        advancedItems.add(new ReminderRow(103, 0, R.drawable.repeat, getString(R.string.repeat), getRepeatText()));
        advancedItems.add(new ReminderRow(104, 0, R.drawable.folder_white, getString(R.string.category), getCategoryText()));
        advancedItems.add(new ReminderRow(105, 0, R.drawable.music_note, getString(R.string.ringtone), getRingtoneText()));
        advancedItems.add(new ReminderRow(106, 0, R.drawable.timer_sand, getString(R.string.ring_duration), getRingDurationText()));
        // The switch rows below are added to the same list after this adapter is created. They
        // appear after the four dialog rows.
        advancedOptionsAdapter = new ReminderOptionAdapter(this, this, advancedItems);

        ReminderRow vibrationSwitch = new ReminderRow(107, 1, R.drawable.vibrate, getString(R.string.vibration), getVibrationText());
        vibrationSwitch.setSelected(reminder.isVibrationEnabled());
        advancedItems.add(vibrationSwitch);

        ReminderRow silenceSwitch = new ReminderRow(108, 1, R.drawable.volume_mute, getString(R.string.ring_in_silent_mode), getSilentText());
        silenceSwitch.setSelected(reminder.isRingInSilentMode());
        advancedItems.add(silenceSwitch);

        ReminderRow disableSwitch = new ReminderRow(110, 1, R.drawable.disable, getString(R.string.disable), getString(R.string.temporarily_disable));
        disableSwitch.setSelected(reminder.isDisabled());
        advancedItems.add(disableSwitch);

        rvReminderOptionsAdvanced.setLayoutManager(new LinearLayoutManager(this));
        rvReminderOptionsAdvanced.setAdapter(advancedOptionsAdapter);
        rvReminderOptionsAdvanced.setNestedScrollingEnabled(false);
    }

    /**
     * Unlocks the screen for input. It is used for new reminders, for edit launches and when the
     * user taps edit in view mode.
     */
    private void enterEditMode()
    {
        editing = true;
        // Makes onCreateOptionsMenu run again, which now shows the speech action and hides delete
        // because editing is true.
        invalidateOptionsMenu();
        // Switch rows start disabled in view mode, so they must be re-enabled here before toggles
        // can change them.
        enableAdvancedOptions();
        ivSaveEdit.setImageResource(R.drawable.save);

        etReminder.setClickable(true);
        etReminder.setLongClickable(true);
        etReminder.setFocusableInTouchMode(true);
        etReminder.requestFocus();
        // Puts the cursor after the trimmed text length. With trailing spaces, the cursor lands
        // before them.
        etReminder.setSelection(etReminder.getText().toString().trim().length());

        setupToolbar(getString(R.string.edit_reminder), true);
    }

    /**
     * Runs applyInputs before validateInput because the future-time check reads the timestamp that
     * applyInputs computes. Nothing is stored, and the screen stays open, when validation fails.
     */
    private void saveReminder()
    {
        // apply inputs on screen to model
        applyInputs();

        // check if can be saved
        if (validateInput())
        {
            // store defaults
            Prefs.putString("key_ringtone_uri", reminder.getRingtoneUri());
            // These values become the defaults that onCreate reads for the next new reminder.
            Prefs.putInt("key_ringtone_duration", reminder.getRingDuration());
            Prefs.putInt("key_snooze_duration", reminder.getSnoozeDuration());
            Prefs.putBoolean("key_vibration", reminder.isVibrationEnabled());
            Prefs.putBoolean("key_ring_in_silent_mode", reminder.isRingInSilentMode());

            // show message
            int messageResId = reminder.getId() == 0 ? R.string.reminder_set : R.string.reminder_updated;
            // A model id of 0 selects the "set" message, so the message is chosen before
            // saveReminder may give the model an id.
            Toaster.showToastResource(messageResId);

            // reset flags
            reminder.setTriggered(false);
            // Cleared so a reminder that already fired or was snoozed is treated as pending again
            // at its new time.
            reminder.setSnoozed(false);

            // insert reminder
            ReminderRepository.saveReminder(reminder);

            // create channel
            NotificationManager mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            // Notification channels exist only from Android O on. On earlier versions this block
            // is skipped.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            {
                // Android keeps a channel's importance and sound after the first creation. Later
                // calls with the same id leave those settings unchanged.
                String channelId = "remind_me_notifications_v4";
                int importance = NotificationManager.IMPORTANCE_HIGH;

                NotificationChannel mChannel = new NotificationChannel(channelId, "Remind Me Notifications", importance);
                mChannel.setShowBadge(true);

                // channel has no sound of its own
                mChannel.setSound(null, null);

                mNotificationManager.createNotificationChannel(mChannel);
            }

            // Tells the home screen to reload its list when it is shown again.
            AppFlags.reloadHomeTab = true;

            // close screen
            finish();
        }
    }

    /**
     * Turns the text field and the time and date row texts into model values. A relative label
     * (today, tomorrow, yesterday) is replaced with the absolute date text for that day, because
     * parseDateTime is given that text form. Any other date text, including the "select" label, is
     * passed through unchanged. saveReminder and hasUnsavedInput both call this method.
     */
    private void applyInputs()
    {
        // apply reminder
        reminder.setText(etReminder.getText().toString().trim());

        // apply date time
        String time = optionsAdapter.getValueById(101);
        String date = optionsAdapter.getValueById(102);
        Calendar calendar = Calendar.getInstance();
        // The today branch is in the else below. Only tomorrow and yesterday need an offset from
        // the current calendar day.
        if (!date.equals(getString(R.string.today)))
        {
            if (date.equals(getString(R.string.tomorrow)))
            {
                calendar.add(Calendar.DAY_OF_MONTH, 1);
                date = AppUtils.getDateItem(calendar.getTimeInMillis()).getText();
            }
            else if (date.equals(getString(R.string.yesterday)))
            {
                calendar.add(Calendar.DAY_OF_MONTH, -1);
                date = AppUtils.getDateItem(calendar.getTimeInMillis()).getText();
            }
        }
        else
        {
            date = AppUtils.getDateItem(calendar.getTimeInMillis()).getText();
        }

        // The date text and the time text are parsed together into one timestamp stored on the
        // model.
        reminder.setDateTime(AppUtils.parseDateTime(date, time));
    }

    /**
     * Checks run in a fixed order, and only the first failure is shown: text, then time, then
     * date, then whether the time is in the future. 0 means no failure was found.
     */
    private boolean validateInput()
    {
        int messageResId = 0;
        // Rows still showing the "select" label count as unset, the same as empty text.
        String time = optionsAdapter.getValueById(101);
        String date = optionsAdapter.getValueById(102);
        if (!AppUtils.isNotEmpty(reminder.getText()))
        {
            messageResId = R.string.enter_subtitle;
        }
        else if (!AppUtils.isNotEmpty(time) || time.equals(getString(R.string.select)))
        {
            messageResId = R.string.enter_time;
        }
        else if (!AppUtils.isNotEmpty(date) || date.equals(getString(R.string.select)))
        {
            messageResId = R.string.enter_date;
        }
        else if (System.currentTimeMillis() > reminder.getDateTime())
        {
            messageResId = R.string.enter_future_date_time;
        }

        if (0 != messageResId)
        {
            Toaster.showToast(messageResId);
            return false;
        }

        return true;
    }

    private void enableAdvancedOptions()
    {
        advancedOptionsAdapter.enableSwitches();
    }

    private void disableAdvancedOptions()
    {
        advancedOptionsAdapter.disableSwitches();
    }

    /**
     * Starts free-form speech input in the device language. The result arrives in onActivityResult
     * under request code 1002.
     */
    private void startSpeechRecognition()
    {
        Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, Locale.getDefault());
        try
        {
            startActivityForResult(intent, 1002);
        }
        catch (ActivityNotFoundException e)
        {
            // Thrown when no activity on the device handles speech recognition.
            Toaster.showToast(R.string.something_went_wrong);
        }
    }

    /**
     * The picker opens at one minute from now, which gives a future default when today is the
     * date.
     */
    private void showTimePicker()
    {
        if (null != timePickerDialog && timePickerDialog.isVisible())
        {
            return;
        }

        final Calendar calendar = Calendar.getInstance();
        // Adding a minute can also move past midnight, so the picker's start hour wraps to 0.
        calendar.add(Calendar.MINUTE, 1);
        timePickerDialog = TimePickerDialog.newInstance(new TimePickerDialog.OnTimeSetListener()
        {
            @Override
            public void onTimeSet(RadialPickerLayout radialPickerLayout, int hour, int minute)
            {
                // Only the time row's text is changed. The date row is left alone, and both are
                // combined later in applyInputs.
                calendar.set(Calendar.HOUR_OF_DAY, hour);
                calendar.set(Calendar.MINUTE, minute);
                String time = AppUtils.formatTime(calendar.getTimeInMillis());
                optionsAdapter.updateValue(101, time);
            }
        }, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), Prefs.getDefaultBoolean("rail_time", false));

        timePickerDialog.show(getFragmentManager(), "TimePickerDialog");
    }

    /**
     * Sets the date row to a relative text such as today or tomorrow when it applies. applyInputs
     * and getSelectedDay turn such labels back into absolute dates.
     */
    private void showDatePicker()
    {
        if (null != datePickerDialog && datePickerDialog.isVisible())
        {
            return;
        }

        final Calendar calendar = Calendar.getInstance();
        datePickerDialog = DatePickerDialog.newInstance(new DatePickerDialog.OnDateSetListener()
        {
            @Override
            public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth)
            {
                calendar.set(Calendar.YEAR, year);
                calendar.set(Calendar.MONTH, monthOfYear);
                calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                String date = AppUtils.getRelativeDate(calendar.getTimeInMillis()).getText();
                optionsAdapter.updateValue(102, date);
            }
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        // Days before today cannot be picked.
        datePickerDialog.setMinDate(calendar);
        datePickerDialog.show(this.getFragmentManager(), "DatePickerDialog");
    }

    /**
     * The list positions map as follows: 0 hourly, 1 daily (asks for weekdays), 2 weekly, 3
     * monthly (asks for months), 4 yearly, 5 none. Weekly, hourly, yearly and none pass null
     * indices, so saveRepeat leaves the stored indices as they are.
     */
    private void showRepeatDialog()
    {
        if (null != dialog && dialog.isShowing())
        {
            return;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setItems(new String[]{getString(R.string.hourly), getString(R.string.daily), getString(R.string.weekly), getString(R.string.monthly), getString(R.string.yearly), getString(R.string.none)}, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialogInterface, int which)
            {
                // The shared dialog is dismissed first. Otherwise the follow-up weekday or month
                // dialog would find it still showing and return without opening.
                dialog.dismiss();
                switch (which)
                {
                    case 0:
                        saveRepeat(null, "Hourly"); // hourly
                        break;

                    case 1:
                        showWeekdaysDialog(); // daily
                        break;

                    case 2:
                        saveRepeat(null, "Weekly"); // weekly
                        break;

                    case 3:
                        showMonthsDialog(); // monthly
                        break;

                    case 4:
                        saveRepeat(null, "Yearly"); // yearly
                        break;

                    case 5:
                        // An empty repeat type makes getRepeatText show the "none" label.
                        saveRepeat(null, ""); // none
                        break;
                }
            }
        });
        dialog = builder.create();
        dialog.show();
    }

    /**
     * Lists the weekdays with all of them checked, except the ones stored as excluded. Done saves
     * the positions left unchecked as the "Daily" repeat indices.
     */
    private void showWeekdaysDialog()
    {
        if (null != dialog && dialog.isShowing())
        {
            return;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AlertDialogLight);
        View dialogView = getLayoutInflater().inflate(R.layout.dialog_checkboxes, null);
        builder.setView(dialogView);
        builder.setTitle(getString(R.string.select_days));

        RecyclerView rvCheckboxes = dialogView.findViewById(R.id.rv_checkboxes);
        final CheckboxAdapter adapter = new CheckboxAdapter(this, buildWeekdayItems());
        rvCheckboxes.setAdapter(adapter);
        rvCheckboxes.setLayoutManager(new LinearLayoutManager(this));

        // A positive button must be declared so that the dialog creates it. Its real handler is
        // attached after show.
        builder.setPositiveButton(getString(R.string.done), new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialogInterface, int i)
            {
                // handled by the button's own click listener below
            }
        });
        builder.setNegativeButton(getString(R.string.cancel), null);
        // Outside taps and back cannot close the dialog, so it ends only through Done or Cancel.
        builder.setCancelable(false);
        dialog = builder.create();
        dialog.show();

        // The button exists only after show(). Replacing its listener keeps the dialog open when
        // no day is checked, which the builder's listener could not prevent.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                if (adapter.getCheckedPositions().size() == 0)
                {
                    Toaster.showToast(R.string.select_one_day);
                    return;
                }

                // Unchecked positions are stored. For example, unchecking positions 0 and 6 stores
                // "0,6", and every checked day repeats.
                saveRepeat(adapter.getUncheckedPositions(), "Daily"); // daily
                dialog.dismiss();
            }
        });
    }

    /**
     * Works like the weekday dialog, but with month rows that buildMonthItems may disable for the
     * chosen day. The positions left unchecked are saved under "Monthly".
     */
    private void showMonthsDialog()
    {
        if (null != dialog && dialog.isShowing())
        {
            return;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AlertDialogLight);
        View dialogView = getLayoutInflater().inflate(R.layout.dialog_checkboxes, null);
        builder.setView(dialogView);
        builder.setTitle(getString(R.string.select_months));

        RecyclerView rvCheckboxes = dialogView.findViewById(R.id.rv_checkboxes);
        final CheckboxAdapter adapter = new CheckboxAdapter(this, buildMonthItems());
        rvCheckboxes.setAdapter(adapter);
        rvCheckboxes.setLayoutManager(new LinearLayoutManager(this));

        builder.setPositiveButton(getString(R.string.done), new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialogInterface, int i)
            {
                // handled by the button's own click listener below
            }
        });
        builder.setNegativeButton(getString(R.string.cancel), null);
        builder.setCancelable(false);
        dialog = builder.create();
        dialog.show();

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                if (adapter.getCheckedPositions().size() == 0)
                {
                    Toaster.showToast(R.string.select_one_month);
                    return;
                }

                saveRepeat(adapter.getUncheckedPositions(), "Monthly"); // monthly
                dialog.dismiss();
            }
        });
    }

    /**
     * Tapping a category writes it to the model and closes the dialog. "Create new" closes this
     * dialog through the builder button, then opens the add-category dialog, whose result is also
     * written to the model.
     */
    private void showCategoryDialog()
    {
        if (null != dialog && dialog.isShowing())
        {
            return;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AlertDialogLight);
        View dialogView = getLayoutInflater().inflate(R.layout.dialog_select_category, null);
        builder.setView(dialogView);
        builder.setTitle(getString(R.string.select_category));

        RecyclerView rvCategories = dialogView.findViewById(R.id.rv_categories);
        final CategoryAdapter2 adapter = new CategoryAdapter2(this, new CategoryAdapter2.OnCategoryClickListener()
        {
            @Override
            public void onCategoryClick(String categoryId, String categoryName)
            {
                reminder.setCategoryId(categoryId);

                refreshCategoryOption();
                dialog.dismiss();
            }
        });
        // The adapter is filled, then the current category is marked, so selectCategory works on
        // the loaded list.
        adapter.setCategories(ReminderRepository.getCategoriesWithCounts(true));
        adapter.selectCategory(reminder.getCategoryId());
        rvCategories.setAdapter(adapter);
        rvCategories.setLayoutManager(new LinearLayoutManager(this));

        builder.setPositiveButton(getString(R.string.create_new), new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialogInterface, int i)
            {
                CategoryDialog.showAddCategoryDialog(ActivityAddEditReminder.this, new CategoryDialog.CategoryAddListener()
                {
                    @Override
                    public void onCategoryAdded(String name, String categoryId)
                    {
                        reminder.setCategoryId(categoryId);
                        refreshCategoryOption();
                    }
                });
            }
        });
        builder.setNegativeButton(getString(R.string.cancel), null);
        dialog = builder.create();
        dialog.show();
    }

    /**
     * The four choices write the ringtone name and URI in different ways. The system picker and
     * the file chooser finish in onActivityResult. "Keep default" stores empty strings, which
     * getRingtoneText shows as the default label. "None" stores the "none" string in both fields,
     * which onCreate recognises for new reminders through the saved preference.
     */
    private void showRingtoneDialog()
    {
        if (null != dialog && dialog.isShowing())
        {
            return;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        String[] options = new String[]{getString(R.string.select_ringtone), getString(R.string.pick_audio_file), getString(R.string.keep_default), getString(R.string.none)};
        builder.setItems(options, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialogInterface, int which)
            {
                switch (which)
                {
                    case 0:
                        Intent ringtoneIntent = new Intent(RingtoneManager.ACTION_RINGTONE_PICKER);
                        ringtoneIntent.putExtra(RingtoneManager.EXTRA_RINGTONE_TITLE, "Select default tone:");
                        ringtoneIntent.putExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_SILENT, true);
                        ringtoneIntent.putExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_DEFAULT, true);
                        // The picker opens with the default alarm sound marked as the current
                        // choice.
                        ringtoneIntent.putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM));
                        startActivityForResult(ringtoneIntent, 1003);
                        break;

                    case 1:
                        // show file chooser
                        Intent intent = new Intent();
                        intent.setType("audio/*");
                        intent.setAction(Intent.ACTION_OPEN_DOCUMENT);
                        // ACTION_OPEN_DOCUMENT is used so that onActivityResult can take a
                        // persistable permission on the chosen file.
                        startActivityForResult(Intent.createChooser(intent, "Select audio file"), 1004);
                        break;

                    case 2:
                        reminder.setRingtoneName("");
                        reminder.setRingtoneUri("");
                        refreshRingtoneOption();
                        break;

                    case 3:
                        reminder.setRingtoneName(getString(R.string.none));
                        reminder.setRingtoneUri(getString(R.string.none));
                        refreshRingtoneOption();
                        break;
                }
            }
        });
        dialog = builder.create();
        dialog.show();
    }

    /**
     * The picker range is 1 to 60 seconds. It starts at the stored duration, or at 30 when the
     * model holds 0.
     */
    private void showRingDurationDialog()
    {
        if (null != dialog && dialog.isShowing())
        {
            return;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AlertDialogLight);
        View dialogView = getLayoutInflater().inflate(R.layout.dialog_select_duration, null);
        builder.setView(dialogView);
        builder.setTitle(getString(R.string.ring_duration_seconds));

        final NumberPicker picker = dialogView.findViewById(R.id.np_duration);
        picker.setMinValue(1);
        picker.setMaxValue(60);
        picker.setValue(getRingDurationValue());

        builder.setPositiveButton(getString(R.string.done), new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialogInterface, int i)
            {
                // Only Done writes to the model. Cancel leaves the duration unchanged.
                reminder.setRingDuration(picker.getValue());
                refreshRingDurationOption();
            }
        });
        builder.setNegativeButton(getString(R.string.cancel), null);
        dialog = builder.create();
        dialog.show();
    }

    // refresh options
    private void refreshCategoryOption()
    {
        // Each refresh method rewrites the text of one row from the model's current value, after a
        // dialog has changed it.
        advancedOptionsAdapter.updateValue(104, getCategoryText());
    }

    private void refreshRepeatOption()
    {
        advancedOptionsAdapter.updateValue(103, getRepeatText());
    }

    private void refreshRingtoneOption()
    {
        advancedOptionsAdapter.updateValue(105, getRingtoneText());
    }

    private void refreshRingDurationOption()
    {
        advancedOptionsAdapter.updateValue(106, getRingDurationText());
    }

    private void refreshSnoozeOption()
    {
        // Updates the row with id 109.
        advancedOptionsAdapter.updateValue(109, getSnoozeText());
    }

    // option touches
    private void toggleVibration()
    {
        // The adapter's checked state is flipped first, and the model then copies it, so the row
        // and the model stay equal.
        advancedOptionsAdapter.toggleOption(107);
        reminder.setVibrationEnabled(advancedOptionsAdapter.isOptionChecked(107));
    }

    private void toggleDisable()
    {
        advancedOptionsAdapter.toggleOption(110);
        reminder.setDisabled(advancedOptionsAdapter.isOptionChecked(110));
    }

    private void toggleSilentMode()
    {
        advancedOptionsAdapter.toggleOption(108);
        reminder.setRingInSilentMode(advancedOptionsAdapter.isOptionChecked(108));
    }

    /**
     * Picks a snooze time of 1 to 60 minutes. It starts at the stored value, or at 5 when the
     * model holds 0.
     */
    private void showSnoozeDialog()
    {
        if (null != dialog && dialog.isShowing())
        {
            return;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AlertDialogLight);
        View dialogView = getLayoutInflater().inflate(R.layout.dialog_select_duration, null);
        builder.setView(dialogView);
        builder.setTitle(getString(R.string.snooze_duration_minutes));

        final NumberPicker picker = dialogView.findViewById(R.id.np_duration);
        picker.setMinValue(1);
        picker.setMaxValue(60);
        picker.setValue(getSnoozeValue());

        builder.setPositiveButton(getString(R.string.done), new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialogInterface, int i)
            {
                reminder.setSnoozeDuration(picker.getValue());
                refreshSnoozeOption();
            }
        });
        builder.setNegativeButton(getString(R.string.cancel), null);
        dialog = builder.create();
        dialog.show();
    }

    private void showKeyboard()
    {
        inputMethodManager.showSoftInput(etReminder, 0);
    }

    /**
     * Returns the excluded positions stored on the model, but only when the model's repeat type
     * equals key. Parsing stops at the first bad part and keeps what it has read so far. For
     * example, "0,x,2" gives [0], and an empty string gives an empty list.
     */
    private ArrayList<Integer> getSavedDays(String key)
    {
        ArrayList<Integer> savedDays = new ArrayList<>();
        if (reminder.getRepeatType().equals(key))
        {
            try
            {
                String[] parts = reminder.getRepeatIndices().split(",");
                for (String part : parts)
                {
                    savedDays.add(Integer.parseInt(part));
                }
            }
            catch (Exception e)
            {
                // ignore malformed values
            }
        }

        return savedDays;
    }

    /**
     * A null list sets only the repeat type. A non-null list replaces the indices with a
     * comma-joined string, and an empty list stores "".
     */
    private void saveRepeat(ArrayList<Integer> unchecked, String repeatType)
    {
        // set repeat type
        reminder.setRepeatType(repeatType);

        // set indices
        if (null != unchecked)
        {
            String indices = "";
            for (int index : unchecked)
            {
                // A comma is added only after the first index, so [2, 4] builds "2", then "2,4".
                if (AppUtils.isNotEmpty(indices))
                {
                    indices += ",";
                }
                indices += index;
            }
            reminder.setRepeatIndices(indices);
        }

        refreshRepeatOption();
    }

    private void hideKeyboard()
    {
        inputMethodManager.hideSoftInputFromWindow(etReminder.getWindowToken(), 0);
    }

    /**
     * Each day row is enabled and starts checked. A row is unchecked only when the model already
     * repeats "Daily" and lists that position as excluded.
     */
    private ArrayList<CheckboxItem> buildWeekdayItems()
    {
        ArrayList<CheckboxItem> items = new ArrayList<>();
        String[] dayNames = getResources().getStringArray(R.array.day_names);

        ArrayList<Integer> savedDays = getSavedDays("Daily");
        for (int i = 0; i < dayNames.length; i++)
        {
            String text = dayNames[i];
            boolean isChecked = true;

            if (reminder.getRepeatType().equals("Daily") && savedDays.contains(i))
            {
                isChecked = false;
            }

            items.add(new CheckboxItem(text, true, isChecked));
        }

        return items;
    }

    /**
     * Month rows start checked and enabled. Stored "Monthly" exclusions are unchecked. The day of
     * month from the date row can then disable rows. Day 31 disables positions 1, 3, 5, 8 and 10,
     * and day 30 disables position 1. Day 29 disables position 1 unless the selected year is a
     * leap year. A disabled row is also unchecked.
     */
    private ArrayList<CheckboxItem> buildMonthItems()
    {
        ArrayList<CheckboxItem> items = new ArrayList<>();
        String[] monthNames = getResources().getStringArray(R.array.month_names);
        ArrayList<Integer> savedDays = getSavedDays("Monthly");

        // Both values are 0 when the date row cannot be parsed. A day of 0 matches none of the
        // branches below, so every month stays enabled.
        int selectedDay = getSelectedDay();
        int selectedYear = getSelectedYear();
        for (int i = 0; i < monthNames.length; i++)
        {
            String text = monthNames[i];
            boolean isEnabled = true, isChecked = true;

            if (reminder.getRepeatType().equals("Monthly") && savedDays.contains(i))
            {
                isChecked = false;
            }

            if (31 == selectedDay)
            {
                if (1 == i || 3 == i || 5 == i || 8 == i || 10 == i)
                {
                    isEnabled = false;
                    isChecked = false;
                }
            }
            else if (30 == selectedDay)
            {
                if (1 == i)
                {
                    isEnabled = false;
                    isChecked = false;
                }
            }
            else if (29 == selectedDay && 1 == i && !AppUtils.isLeapYear(selectedYear))
            {
                isEnabled = false;
                isChecked = false;
            }

            items.add(new CheckboxItem(text, isEnabled, isChecked));
        }

        return items;
    }

    /**
     * Turns a relative label into absolute date text, then reads its first space-separated token
     * as the day number. Text that does not parse, such as the "select" label, leaves 0.
     */
    private int getSelectedDay()
    {
        int day = 0;
        try
        {
            String date = optionsAdapter.getValueById(102);
            Calendar calendar = Calendar.getInstance();
            if (date.equals(getString(R.string.today)))
            {
                date = AppUtils.getDateItem(calendar.getTimeInMillis()).getText();
            }
            else if (date.equals(getString(R.string.tomorrow)))
            {
                calendar.add(Calendar.DAY_OF_MONTH, 1);
                date = AppUtils.getDateItem(calendar.getTimeInMillis()).getText();
            }
            else if (date.equals(getString(R.string.yesterday)))
            {
                calendar.add(Calendar.DAY_OF_MONTH, -1);
                date = AppUtils.getDateItem(calendar.getTimeInMillis()).getText();
            }

            // Reads only the first token. For text shaped like "<day> <month> <year>", the day
            // number is returned.
            day = Integer.parseInt(date.split(" ")[0]);
        }
        catch (Exception e)
        {
            // day stays 0
        }

        return day;
    }

    private int getSelectedYear()
    {
        int year = 0;
        try
        {
            String date = optionsAdapter.getValueById(102);
            // A relative label takes the year of the day it names, as in getSelectedDay. Otherwise
            // the third token of the absolute date is read, and any parse failure leaves 0.
            Calendar calendar = Calendar.getInstance();
            if (date.equals(getString(R.string.tomorrow))) calendar.add(Calendar.DAY_OF_MONTH, 1);
            else if (date.equals(getString(R.string.yesterday))) calendar.add(Calendar.DAY_OF_MONTH, -1);
            else if (!date.equals(getString(R.string.today))) calendar.set(Calendar.YEAR, Integer.parseInt(date.split(" ")[2]));
            year = calendar.get(Calendar.YEAR);
        }
        catch (Exception e)
        {
            // year stays 0
        }

        return year;
    }

    // ads
    private void setupAds()
    {
        // banner
        loadBannerAd(llAdHolderTop, "banner_ad_add_top", "v3_banner_ad_add_top");
        loadBannerAd(llAdHolderBottom, "banner_ad_add_bottom", "v3_banner_ad_add_bottom");

        // interstitial
        showInterstitialAd(remoteConfig.getString("v3_interstitial_add"), "key_view_screen_count");
    }


    /**
     * A dateTime of 0 marks an unset reminder. The "select" label shown then is what validateInput
     * rejects as a missing time.
     */
    private String getTimeText()
    {
        String time;
        if (0L != reminder.getDateTime())
        {
            time = AppUtils.formatTime(reminder.getDateTime());
        }
        else
        {
            time = getString(R.string.select);
        }

        return time;
    }

    private String getDateText()
    {
        String date;
        if (0L != reminder.getDateTime())
        {
            date = AppUtils.getRelativeDate(reminder.getDateTime()).getText();
        }
        else
        {
            date = getString(R.string.select);
        }

        return date;
    }

    /**
     * An empty repeat type, which the "none" choice stores, shows the "none" label. Any other type
     * is shown as its stored string.
     */
    private String getRepeatText()
    {
        if (AppUtils.isNotEmpty(reminder.getRepeatType()))
        {
            return reminder.getRepeatType();
        }
        else
        {
            return getString(R.string.none);
        }
    }

    /**
     * An empty category id shows the "select" label. Any other id is looked up in the repository
     * for its name.
     */
    private String getCategoryText()
    {
        if (AppUtils.isNotEmpty(reminder.getCategoryId()))
        {
            return ReminderRepository.getCategoryName(reminder.getCategoryId());
        }
        else
        {
            return getString(R.string.select);
        }
    }

    private String getRingtoneText()
    {
        if (AppUtils.isNotEmpty(reminder.getRingtoneName()))
        {
            return reminder.getRingtoneName();
        }
        else
        {
            return getString(R.string.title_default);
        }
    }

    /**
     * A stored 0 is shown as 30 seconds, the same fallback the duration picker starts from.
     */
    private String getRingDurationText()
    {
        return (reminder.getRingDuration() != 0 ? reminder.getRingDuration() : 30) + " " + getString(R.string.seconds);
    }

    private int getRingDurationValue()
    {
        return reminder.getRingDuration() != 0 ? reminder.getRingDuration() : 30;
    }

    private String getVibrationText()
    {
        return getString(reminder.isVibrationEnabled() ? R.string.on : R.string.off);
    }

    private String getSilentText()
    {
        return getString(reminder.isRingInSilentMode() ? R.string.on : R.string.off);
    }

    /**
     * A stored 0 is shown as 5 minutes, the same fallback the snooze picker starts from.
     */
    private String getSnoozeText()
    {
        return (reminder.getSnoozeDuration() != 0 ? reminder.getSnoozeDuration() : 5) + " " + getString(R.string.min);
    }

    private int getSnoozeValue()
    {
        return reminder.getSnoozeDuration() != 0 ? reminder.getSnoozeDuration() : 5;
    }

    /**
     * Reads the system setting, treating a missing value as 0. onCreate uses it as the vibration
     * default when no vibration preference is stored yet.
     */
    private boolean isVibrateWhenRinging()
    {
        return 1 == Settings.System.getInt(LApplication.getAppContext().getContentResolver(), Settings.System.VIBRATE_WHEN_RINGING, 0);
    }

    /**
     * Reachable from the delete menu item, which onCreateOptionsMenu shows only when not editing.
     * It flags the selected tab for reload, while saving flags the home tab.
     */
    private void deleteReminder()
    {
        ReminderRepository.deleteById(reminder.getId());
        AppFlags.reloadSelectedTab = true;
        Toaster.showToastResource(R.string.reminder_deleted);
        finish();
    }

    /**
     * Calls applyInputs, so the model's text and timestamp are rewritten from the screen before
     * the comparison. A new reminder counts as changed when its text, time or date is non-empty
     * after the "select" labels are cleared. In edit mode, the text and parsed timestamp are
     * compared with the stored reminder. View mode returns false.
     */
    private boolean hasUnsavedInput()
    {
        applyInputs();

        String time = optionsAdapter.getValueById(101);
        String date = optionsAdapter.getValueById(102);

        // Blanked so that an untouched new reminder, with both rows still on "select", reports no
        // input.
        if (time.equals(getString(R.string.select)))
        {
            time = "";
        }

        if (date.equals(getString(R.string.select)))
        {
            date = "";
        }

        Calendar calendar = Calendar.getInstance();
        if (!date.equals(getString(R.string.today)))
        {
            if (date.equals(getString(R.string.tomorrow)))
            {
                calendar.add(Calendar.DAY_OF_MONTH, 1);
                date = AppUtils.getDateItem(calendar.getTimeInMillis()).getText();
            }
            else if (date.equals(getString(R.string.yesterday)))
            {
                calendar.add(Calendar.DAY_OF_MONTH, -1);
                date = AppUtils.getDateItem(calendar.getTimeInMillis()).getText();
            }
        }
        else
        {
            date = AppUtils.getDateItem(calendar.getTimeInMillis()).getText();
        }

        long dateUnix = AppUtils.parseDateTime(date, time);
        // This local copy holds the stored reminder and hides the field. The comparisons below use
        // this.reminder for the screen values.
        Reminder reminder = ReminderRepository.findById(reminderId);
        if (reminderId == 0)
        {
            // adding new
            return AppUtils.isNotEmpty(this.reminder.getText()) || AppUtils.isNotEmpty(time) || AppUtils.isNotEmpty(date);
        }
        else if (isEdit)
        {
            // editing
            if (this.reminder.getText().equals(reminder.getText()) && dateUnix == reminder.getDateTime())
            {
                // and not modified
                return false;
            }
            else
            {
                return true;
            }
        }

        return false;
    }

    /**
     * Go back closes the screen through closeScreen without saving. Cancel only dismisses the
     * prompt, leaving the inputs as they are.
     */
    private void confirmDiscard()
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AlertDialogLight);
        builder.setMessage(isEdit ? R.string.confirm_go_back_edit : R.string.confirm_go_back);
        builder.setPositiveButton(R.string.go_back, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                closeScreen();
            }
        });
        builder.setNegativeButton(R.string.cancel, null);
        builder.show();
    }


    // callbacks
    @Override
    public void onOptionSelected(int optionId)
    {
        // The keyboard is hidden before the edit check, so a tap in view mode still hides it.
        hideKeyboard();

        if (!editing)
        {
            return;
        }

        switch (optionId)
        {
            case 101:
                showTimePicker();
                break;

            case 102:
                showDatePicker();
                break;

            case 103:
                showRepeatDialog();
                break;

            case 104:
                showCategoryDialog();
                break;

            case 105:
                showRingtoneDialog();
                break;

            case 106:
                showRingDurationDialog();
                break;

            case 107:
                toggleVibration();
                break;

            case 108:
                toggleSilentMode();
                break;

            case 109:
                showSnoozeDialog();
                break;

            case 110:
                toggleDisable();
                break;
        }
    }

    /**
     * Handles the three request codes started on this screen. A cancelled result or a missing
     * intent leaves the model as it was.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // unhandled cases
        if (Activity.RESULT_OK != resultCode || null == data)
        {
            return;
        }

        switch (requestCode)
        {
            case 1003:
                // The picker returns a null URI for its silent entry. That case ends in the catch
                // branch at uri.toString() at the latest, and stores "None" as the ringtone.
                Uri uri = data.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);
                try
                {
                    String name = getFileName(uri);
                    reminder.setRingtoneName(name);
                    reminder.setRingtoneUri(uri.toString());
                }
                catch (Exception e)
                {
                    Toaster.showToast(R.string.something_went_wrong);
                    reminder.setRingtoneName(getString(R.string.none));
                    reminder.setRingtoneUri(getString(R.string.none));
                }
                refreshRingtoneOption();
                break;

            case 1004:
                uri = data.getData();

                // Only the read and write grant bits of the returned intent are kept. They are
                // stored and used to persist access, so the URI still opens after a restart.
                int uriFlags = data.getFlags() & (Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                Prefs.putInt("key_uri_permission", uriFlags);
                getContentResolver().takePersistableUriPermission(uri, uriFlags);

                try
                {
                    String name = getFileName(uri);
                    reminder.setRingtoneName(name);
                    reminder.setRingtoneUri(uri.toString());
                }
                catch (Exception e)
                {
                    Toaster.showToast(R.string.something_went_wrong);
                    reminder.setRingtoneName(getString(R.string.none));
                    // Unlike the picker case, a failure here clears the URI to empty while the
                    // name becomes "none".
                    reminder.setRingtoneUri("");
                }
                refreshRingtoneOption();
                break;

            case 1002:
                ArrayList<String> result = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
                // The first, most likely result is appended after a space. A leading space in an
                // empty field is removed by the trim in applyInputs.
                etReminder.setText(etReminder.getText() + " " + result.get(0));
                etReminder.setSelection(etReminder.getText().length());
                break;
        }
    }


    // OnClick
    @OnClick(R.id.iv_advanced)
    void onAdvancedClicked()
    {
        hideKeyboard();

        // Only the visibility of the advanced list and the arrow icon change. The rows and their
        // values stay as they are.
        advancedVisible = !advancedVisible;
        if (advancedVisible)
        {
            rvReminderOptionsAdvanced.setVisibility(View.VISIBLE);
            ivAdvanced.setImageResource(R.drawable.arrow_up);
        }
        else
        {
            rvReminderOptionsAdvanced.setVisibility(View.GONE);
            ivAdvanced.setImageResource(R.drawable.arrow_down);
        }
    }

    /**
     * The same button edits in view mode and saves in edit mode. Taps within 500 ms of the
     * previous tap are ignored.
     */
    @OnClick(R.id.iv_save_edit)
    void onSaveEditClicked()
    {
        if (System.currentTimeMillis() - lastClickTime > 500)
        {
            if (!editing)
            {
                // Setting isEdit here makes hasUnsavedInput compare against the stored reminder
                // once the user has switched from view to edit.
                isEdit = true;
                enterEditMode();
                showKeyboard();
            }
            else
            {
                saveReminder();
            }
        }

        // Updated on every tap, including ignored ones. Taps at 0, 300 and 700 ms act only on the
        // first tap, because each gap is under 500 ms.
        lastClickTime = System.currentTimeMillis();
    }


    // activity lifecycle
    @Override
    public void onBackPressed()
    {
        // With unsaved input, the user confirms first. Both paths end in closeScreen, which
        // finishes the screen.
        if (hasUnsavedInput())
        {
            confirmDiscard();
        }
        else
        {
            closeScreen();
        }
    }

    /**
     * Launch extras are read on first creation, and the bundle on recreation. In both cases the
     * model is rebuilt from the repository or the preferences, never from the bundle.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_edit_reminder);
        ButterKnife.bind(this);


        String title = "";
        if (null == savedInstanceState)
        {
            // An id of 0 when the extra is missing selects the new-reminder branch below.
            reminderId = getIntent().getIntExtra("reminder_key", 0);
            isEdit = getIntent().getBooleanExtra("is_edit", false);
            reminderText = getIntent().getStringExtra("reminder_text");
            defaultCategoryId = getIntent().getStringExtra("default_category_id");
        }
        else
        {
            reminderId = savedInstanceState.getInt("reminder_key");
            isEdit = savedInstanceState.getBoolean("is_edit");
            reminderText = savedInstanceState.getString("reminder_text");
            defaultCategoryId = savedInstanceState.getString("default_category_id");
        }

        if (0 != reminderId)
        {
            // editing or viewing
            // load the stored reminder
            reminder = ReminderRepository.findById(reminderId);

            // setup options
            setupOptions();

            // load the reminder from shared text
            if (AppUtils.isNotEmpty(reminderText))
            {
                etReminder.setText(reminderText);
            }
            else
            {
                // load reminder in view as well as edit mode
                etReminder.setText(reminder.getText());
            }

            // open the screen in view mode unless editing
            if (!isEdit)
            {
                title = getString(R.string.view_reminder);
                ivSaveEdit.setImageResource(R.drawable.edit);
                // In view mode the switch rows are disabled, and onOptionSelected ignores taps on
                // the dialog rows.
                disableAdvancedOptions();
            }
            else
            {
                title = getString(R.string.edit_reminder);
                // Opens the keyboard with the screen, because edit mode focuses the text field.
                getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
                enterEditMode();
            }
        }
        else
        {
            // new reminder
            title = getString(R.string.add_reminder);

            // initialize model with stored defaults
            reminder = new Reminder();
            if (null != defaultCategoryId)
            {
                // apply default category
                reminder.setCategoryId(defaultCategoryId);
            }

            // The last saved ringtone URI becomes this reminder's default. The "none" string sets
            // the name directly; any other value is turned into a file name. A failure leaves the
            // name unset, which getRingtoneText shows as the default label.
            reminder.setRingtoneUri(Prefs.getString("key_ringtone_uri", ""));
            if (reminder.getRingtoneUri().equals(getString(R.string.none)))
            {
                reminder.setRingtoneName(getString(R.string.none));
            }
            else
            {
                try
                {
                    reminder.setRingtoneName(getFileName(Uri.parse(reminder.getRingtoneUri())));
                }
                catch (Exception e)
                {
                    // keep the ringtone name unset
                }
            }

            // Defaults of 30 seconds and 5 minutes apply until a first save stores the user's own
            // values.
            reminder.setRingDuration(Prefs.getInt("key_ringtone_duration", 30));
            reminder.setSnoozeDuration(Prefs.getInt("key_snooze_duration", 5));
            // With no stored preference, vibration follows the system's vibrate-when-ringing
            // setting.
            reminder.setVibrationEnabled(Prefs.getBoolean("key_vibration", isVibrateWhenRinging()));
            reminder.setRingInSilentMode(Prefs.getBoolean("key_ring_in_silent_mode", false));

            setupOptions();
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
            enterEditMode();
        }

        // show toolbar
        setupToolbar(title, true);

        setupAds();
        // Counts each opening of the screen, for the view-count key that the interstitial checks.
        AppUtils.incrementViewCount();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        getMenuInflater().inflate(R.menu.menu_add_reminder, menu);

        // The menu depends on editing and is rebuilt by invalidateOptionsMenu in enterEditMode.
        // Speech input shows only while editing, and delete only in view mode.
        if (editing)
        {
            menu.findItem(R.id.action_speech_to_text).setVisible(true);
            menu.findItem(R.id.action_delete).setVisible(false);
        }
        else
        {
            menu.findItem(R.id.action_speech_to_text).setVisible(false);
            menu.findItem(R.id.action_delete).setVisible(true);
        }

        return true;
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        hideKeyboard();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        hideKeyboard();
        switch (item.getItemId())
        {
            // The toolbar up arrow takes the same path as back, so unsaved edits still ask for
            // confirmation.
            case android.R.id.home:
                onBackPressed();
                break;

            case R.id.action_delete:
                deleteReminder();
                break;

            case R.id.action_speech_to_text:
                startSpeechRecognition();
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Saves only the four launch values. onCreate uses them on recreation to choose the mode and
     * reload the model.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        outState.putInt("reminder_key", reminderId);
        outState.putBoolean("is_edit", isEdit);
        outState.putString("reminder_text", reminderText);
        outState.putString("default_category_id", defaultCategoryId);
        super.onSaveInstanceState(outState);
    }


    /**
     * Finishes the screen after offering an interstitial ad. Both back paths and the discard
     * confirmation end here.
     */
    public void closeScreen()
    {
        showInterstitialIfReady("key_view_screen_count");
        finish();
    }
}
