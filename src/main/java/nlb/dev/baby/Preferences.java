/*
 * Lets the user edit the baby's name, due date, gender and whether the countdown is shown in weeks
 * or days, all kept in the "AppSettings" preferences. onCreate loads the stored values into the
 * form, falling back to today's date, surprise and weeks. The save button and the back key both go
 * through onBackPressed, which checks the date with CalculateDays before writing anything. A valid
 * save stores every field and opens BabyCountdownActivity; an invalid date only shows a message.
 */
package nlb.dev.baby;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Calendar;
import java.util.Date;

public class Preferences extends Activity {
	private SharedPreferences settings;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.options);
		settings = getSharedPreferences("AppSettings", MODE_PRIVATE);
		TextView tv = (TextView) findViewById(R.id.editText1);
        tv.setText(settings.getString("BabyName", ""));        
        
        DatePicker dp = (DatePicker) findViewById(R.id.settingsDP);
        Date now = new Date();
        // With no stored due date, the picker starts on today.
        Date d = new Date(settings.getLong("DueDate", now.getTime()));        
        int year = d.getYear();
        // Saved dates give the full year from getYear (2024), while the today fallback gives years
        // since 1900 (124), so only the fallback has 1900 added.
        if(year < 1900) { year += 1900; }
        // No change listener is set, because the picker is only read back on save.
        dp.init(year, d.getMonth(), d.getDate(), null);
        
        // Gender: 1 = boy, 2 = girl, 3 = surprise
        int iGender = settings.getInt("Gender", 3);
        RadioButton rbB = (RadioButton) findViewById(R.id.rbBoy);
        RadioButton rbG = (RadioButton) findViewById(R.id.rbGirl);
        RadioButton rbS = (RadioButton) findViewById(R.id.rbSurprise);        
        // A stored value outside 1 to 3 leaves the buttons as the layout sets them.
        switch(iGender)
        {
        case 1:
        	rbB.setChecked(true);
            rbG.setChecked(false);
            rbS.setChecked(false);
        	break;
        case 2:	
        	rbB.setChecked(false);
            rbG.setChecked(true);
            rbS.setChecked(false);
        	break;
        case 3:	
        	rbB.setChecked(false);
            rbG.setChecked(false);
            rbS.setChecked(true);
        	break;
        default: break;
        }
        
        // HowToShow: 1 = weeks, 2 = days
        int iHowToShow = settings.getInt("HowToShow", 1);
        RadioButton rbWeeks = (RadioButton) findViewById(R.id.rbWeeks);
        RadioButton rbDays = (RadioButton) findViewById(R.id.rbDays);
        switch(iHowToShow)
        {
        case 1:
        	rbWeeks.setChecked(true);
        	rbDays.setChecked(false);        	
        	break;
        case 2:	
        	rbWeeks.setChecked(false);
        	rbDays.setChecked(true);
        	break;        
        default: break;
        }
        
        // Saving goes through the same path as the back key
        Button closeButton = (Button) findViewById(R.id.btnSaveSettings);
        closeButton.setOnClickListener(new Button.OnClickListener() {
            @Override
            public void onClick(View v) {
            	onBackPressed();       	
            }
         });
	}

	@Override
	public void onBackPressed() {
		SharedPreferences settings = getSharedPreferences("AppSettings", MODE_PRIVATE);
		SharedPreferences.Editor prefEditor = settings.edit();
	    DatePicker dp = (DatePicker) findViewById(R.id.settingsDP);
	    // The DatePicker gives the full year, so this Date's getYear() returns the calendar year
	    // (2024, not 124). The year check in onCreate and CalculateDays rely on that.
	    Date d = new Date(dp.getYear(), dp.getMonth(), dp.getDayOfMonth());
	    int days = CalculateDays(d);
	    // CalculateDays counts elapsed days of a 280-day term, so 1 to 280 accepts a due date from
	    // today up to 279 days ahead: due in 280 days gives 0 and is rejected, and due yesterday
	    // gives 281.
	    if(days > 280 || days < 1)
	    {
	    	// Nothing is saved and the activity stays open, so the back key cannot leave this
	    	// screen until the date is valid.
	    	Toast msg = Toast.makeText(this,"Please choose a date within the next 9 months.",Toast.LENGTH_LONG);
	    	msg.setGravity(Gravity.CENTER,msg.getXOffset()/2, msg.getYOffset()/2);
	    	msg.show();	    		    	
	    }else
	    {
	    	prefEditor.putLong("DueDate", d.getTime());
	    	prefEditor.putString("BabyName", String.valueOf(((TextView) findViewById(R.id.editText1)).getText()));
	    	RadioButton rbB = (RadioButton) findViewById(R.id.rbBoy);
	        RadioButton rbG = (RadioButton) findViewById(R.id.rbGirl);
	        RadioButton rbS = (RadioButton) findViewById(R.id.rbSurprise);    
	    	// If no gender button is checked, the earlier Gender value stays stored.
	    	if(rbB.isChecked()) { prefEditor.putInt("Gender", 1); }
	    	else if(rbG.isChecked()) { prefEditor.putInt("Gender", 2); }
	    	else if(rbS.isChecked()) { prefEditor.putInt("Gender", 3); }
	    	RadioButton rbWeeks = (RadioButton) findViewById(R.id.rbWeeks);
	    	if(rbWeeks.isChecked()) { prefEditor.putInt("HowToShow", 1); }
	    	else { prefEditor.putInt("HowToShow", 2); }
	    	// Every successful save resets Today to 0.
	    	prefEditor.putInt("Today",0);
	        // commit writes synchronously, so the countdown screen started below reads the new
	        // values.
	        prefEditor.commit();

	        finish();
	        Intent i = new Intent(this, BabyCountdownActivity.class);
	        startActivity(i);
	    }
	    
	}
	
	public int CalculateDays(Date d)
	{
		Calendar dueDate = Calendar.getInstance();
		// This takes d's getYear as the full calendar year, as dates built from the picker give
		// it.
		dueDate.set(d.getYear(), d.getMonth(), d.getDate());
		
	    Calendar nowDate = Calendar.getInstance();   	    
	    // Setting only the date fields keeps the current time of day, and both calendars are
	    // created moments apart, so their difference is close to a whole number of days.
	    nowDate.set(nowDate.get(Calendar.YEAR), nowDate.get(Calendar.MONTH), nowDate.get(Calendar.DATE));
		
	    // Get the represented date in milliseconds
	    long milliDueDate = dueDate.getTimeInMillis();
	    long milliNowDate = nowDate.getTimeInMillis();
	    	    
	    // Calculate difference in days
	    int days = (int) Math.round((milliDueDate - milliNowDate) / 8.64E07);
	       	    
	    // For example, a due date 100 days away gives 280 - 100 = 180.
	    return (280 - days);
	}
}
