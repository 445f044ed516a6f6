/*
 * Draws the home-screen widget text: the weeks and days left until the due date, followed by " til
 * " and the baby's name. It reads the same "AppSettings" preferences the main screen uses.
 * onUpdate repeats the main screen's days-along arithmetic and left-over wording but writes
 * nothing back to the preferences. Tapping the widget opens BabyCountdownActivity.
 */
package nlb.dev.baby;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.RemoteViews;

import java.util.Calendar;
import java.util.Date;

public class BabyCountdownWidget extends AppWidgetProvider {

	
	
	/**
	 * Builds one RemoteViews and pushes it twice: to every instance of this provider through its
	 * ComponentName, then to the ids passed in. With no saved due date, today is used and the text
	 * reads "Past Due Date! til Baby" when no name is saved.
	 */
	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager,
			int[] appWidgetIds) {
		
		RemoteViews remoteViews = new RemoteViews(context.getPackageName(),
		R.layout.widget_layout);
		
		SharedPreferences settings = context.getSharedPreferences("AppSettings", Context.MODE_PRIVATE);
		
		Date now = new Date();
		// Saved due dates carry the full year in getYear() (see Preferences), so now's is made so too.
		now.setYear(now.getYear() + 1900);
		Date dueDate = new Date(settings.getLong("DueDate", now.getTime()));
		
        // calculate days along
        int daysAlong = CalculateDays(dueDate);
		
 		// days to go
 		int daysLeft = 280-daysAlong;

 		// weeks and days to go.
 		int weeksLeft = (daysLeft/7);
 		int remDaysLeft = (daysLeft - (weeksLeft * 7));
 		String sWeeksLeft;
 		// As on the main screen, a due date of today or earlier gives "Past Due Date!", and 8 days
 		// left gives "1 week and 1 day".
 		if(daysLeft <= 0)
 		{
 			sWeeksLeft = "Past Due Date!";
 		}
 		else
 		{
 			if (remDaysLeft==0) {
 				if(weeksLeft==1) { sWeeksLeft = weeksLeft + " week"; }
 				else { sWeeksLeft = weeksLeft + " weeks"; }
 			} else {
 				if(remDaysLeft==1) {
 					if(weeksLeft==1) {
 						sWeeksLeft = weeksLeft + " week and " + remDaysLeft + " day ";
 					} else {
 						sWeeksLeft = weeksLeft + " weeks and " + remDaysLeft + " day";
 					}
 				} else {
 					if(weeksLeft==1) {
 						sWeeksLeft = weeksLeft + " week and " + remDaysLeft + " days";
 					} else {
 						sWeeksLeft = weeksLeft + " weeks and " + remDaysLeft + " days";
 					}
 				}
 			}
 		}
		remoteViews.setTextViewText(R.id.widget_textview,sWeeksLeft + " til " + settings.getString("BabyName", "Baby"));

		 // Register an onClickListener
		Intent launchActivity = new Intent(context, BabyCountdownActivity.class);
		// Request code 0 and no flags; the intent only names the activity to open.
		PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, launchActivity, 0);
		remoteViews.setOnClickPendingIntent(R.id.widget, pendingIntent);
		
		ComponentName thisWidget = new ComponentName(context,
				BabyCountdownWidget.class);
		AppWidgetManager manager = AppWidgetManager.getInstance(context);
		manager.updateAppWidget(thisWidget, remoteViews);
		
		appWidgetManager.updateAppWidget(appWidgetIds, remoteViews);
		}
		
	/**
	 * Same calculation as BabyCountdownActivity.CalculateDays: 280 minus the rounded whole days
	 * from today to the due date, taking the date's getYear() directly as the year; e.g. a due
	 * date 70 days away gives 210.
	 */
	public int CalculateDays(Date date) {
		Calendar calDue = Calendar.getInstance();
		calDue.set(date.getYear(), date.getMonth(), date.getDate());
				
		Calendar calNow = Calendar.getInstance();
		calNow.set(calNow.get(Calendar.YEAR), calNow.get(Calendar.MONTH),calNow.get(Calendar.DAY_OF_MONTH));
		long milDue = calDue.getTimeInMillis();
		long milNow = calNow.getTimeInMillis();
		int dayDiff = (int) Math.round((milDue - milNow)/ (double) 86400000);
		return 280-dayDiff;
	}
	}
