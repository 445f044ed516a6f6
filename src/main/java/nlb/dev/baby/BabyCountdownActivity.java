/*
 * Shows a pregnancy countdown on one screen and can post progress to a Facebook feed. The
 * countdown comes from a due date, baby name, gender and display mode kept in the "AppSettings"
 * preferences. UpdateControls turns the due date into days along a 280-day term and fills the
 * labels, progress bar, size text and picture. It also writes the weeks-along, weeks-left and size
 * strings back to the same preferences. ShareWithFacebook reads those saved strings to build its
 * post, so it reports whatever the last UpdateControls stored. Sharing may leave the screen for
 * login or permission prompts; onActivityResult hands their result to the Facebook session and
 * calls ShareWithFacebook again to carry on.
 */
package nlb.dev.baby;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.FacebookRequestError;
import com.facebook.HttpMethod;
import com.facebook.Request;
import com.facebook.RequestAsyncTask;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class BabyCountdownActivity extends Activity {
	
    private AdView adView;
	/**
	 * Opened in onCreate and read by UpdateControls and ShareWithFacebook, so neither may run
	 * before onCreate has set it.
	 */
	private SharedPreferences settings;
	
	protected static final String TAG = BabyCountdownActivity.class.getName();
	/**
	 * Runs after onCreate and again each time the screen comes back to the foreground, so changes
	 * made in Preferences show up without a restart; on first start UpdateControls therefore runs
	 * twice.
	 */
	@Override
	protected void onResume() {
	  super.onResume();
	  UpdateControls(this);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		settings = getSharedPreferences("AppSettings", MODE_PRIVATE);
		
        // The flag defaults to true, so only a fresh install opens Preferences; it is committed as
        // false before that screen starts, so later launches skip it whatever happens there.
        boolean firstTime=settings.getBoolean("firstTime", true);
        if(firstTime) {
            // run your one time code
            SharedPreferences.Editor editor = settings.edit();
            editor.putBoolean("firstTime", false);
            editor.commit();
            Intent iSettings = new Intent(this, Preferences.class);
            startActivity(iSettings);
        }
		
		// The layout must be set before the findViewById calls below, which look up rlAdView and
		// btnFacebook in it.
		setContentView(R.layout.main);


		
	    // Create the adView.
    adView = new AdView(this);
    adView.setAdSize(AdSize.SMART_BANNER);
    adView.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
    
    // Add the adView to it.
    RelativeLayout layout = (RelativeLayout)findViewById(R.id.rlAdView);
    layout.addView(adView);
    
    AdRequest adRequest = new AdRequest.Builder().build();
    // Any exception from loading the ad is dropped, so a failed ad load does not stop the button
    // wiring and the first UpdateControls below.
    try {
	    adView.loadAd(adRequest);
    } catch(Exception e) {
    }
    
	Button facebookBtn = (Button) findViewById(R.id.btnFacebook);
	facebookBtn.setOnClickListener(new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			ShareWithFacebook();
		}
	});

	UpdateControls(this);
	}
	
	@Override
	public void onStart() {
		super.onStart();
		// Start and stop are paired in onStart and onStop so analytics records the span in which
		// this screen is visible.
		EasyTracker.getInstance(this).activityStart(this);
	}
	@Override
	public void onStop() {
		super.onStop();
		EasyTracker.getInstance(this).activityStop(this);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.menu, menu);
		return true;
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = true;
		// Unknown item ids go to the base class, and its answer is returned.
		switch (item.getItemId()) {
		case R.id.settings:
			Intent iSettings = new Intent(this, Preferences.class);
			startActivity(iSettings);
			break;
		case R.id.about:
			Intent iAbout = new Intent(this, About.class);
			startActivity(iAbout);
			break;
		default:
			handled = super.onOptionsItemSelected(item);
		}
		return handled;
	}

	@Override
    public void onDestroy() {
      // The ad view is released before the activity itself is torn down.
      adView.destroy();
      super.onDestroy();
      
    }
	
	/**
	 * Every activity result, not only Facebook's, is forwarded to the active session and then
	 * restarts ShareWithFacebook, so a finished login or permission prompt continues straight into
	 * the post.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	super.onActivityResult(requestCode, resultCode, data);
	Session.getActiveSession().onActivityResult(this, requestCode, resultCode, data);
	ShareWithFacebook();
	}
	
	
private static final String PENDING_PUBLISH_KEY = "pendingPublishReauthorization";
private boolean pendingPublishReauthorization = false;

    /**
     * Builds a new session and, when it already holds a cached token (CREATED_TOKEN_LOADED) or
     * login UI is allowed, makes it the active session and starts opening it for publishing with
     * the given permissions and callback. Otherwise it returns null and leaves the active session
     * alone. ShareWithFacebook always passes true, so it always gets a session back, though
     * possibly one that is still opening.
     */
    private static Session openActiveSession(Activity activity, boolean allowLoginUI,
            Session.StatusCallback callback, List<String> permissions) {
        Session.OpenRequest openRequest = new Session.OpenRequest(activity).setPermissions(permissions).setCallback(callback);
        Session session = new Session.Builder(activity).build();
        if (SessionState.CREATED_TOKEN_LOADED.equals(session.getState()) || allowLoginUI) {
            Session.setActiveSession(session);
             session.openForPublish(openRequest);
            return session;
        }
        return null;
    }
/**
 * Posts a progress message to the user's feed, stepping through the session states. With no active
 * session it opens one; if that session is not yet open, nothing more happens here. With an open
 * session lacking publish_actions it asks for that permission. Only an open session holding it
 * gets the post. Steps that leave the screen come back through onActivityResult, which calls this
 * method again.
 */
public void ShareWithFacebook() {
	// Logs a Base64 SHA digest of each signing certificate of this package under the tag
	// "KeyHash:"; a missing package or digest algorithm is ignored and sharing goes on.
	try {
	    PackageInfo info = getPackageManager().getPackageInfo(
	            "nlb.dev.baby", 
	            PackageManager.GET_SIGNATURES);
	    for (Signature signature : info.signatures) {
	        MessageDigest md = MessageDigest.getInstance("SHA");
	        md.update(signature.toByteArray());
	        Log.d("KeyHash:", Base64.encodeToString(md.digest(), Base64.DEFAULT));
	        }
	} catch (PackageManager.NameNotFoundException e) {

	} catch (NoSuchAlgorithmException e) {

	}

Session session = Session.getActiveSession();
        if (session == null) {
                session = openActiveSession(this, true, null, PERMISSIONS);
        }
        if (session != null && session.isOpened()) {
            // Check for publish permissions    
            List<String> permissions = session.getPermissions();
            // Every entry of PERMISSIONS must already be granted; if any one is missing, publish
            // permissions are requested instead of posting.
            if (!isSubsetOf(PERMISSIONS, permissions)) {
                pendingPublishReauthorization = true;
                Session.NewPermissionsRequest newPermissionsRequest = new Session
                        .NewPermissionsRequest(this, PERMISSIONS);
            session.requestNewPublishPermissions(newPermissionsRequest);
        } else {
            // Both strings are saved by UpdateControls; "Unknown" appears only if they were never
            // saved.
            String sSize = settings.getString("sSizeText", "Unknown");
            String sAlong = settings.getString("weeksAlong", "Unknown");
                // The picture file name is the size text with spaces removed and lower-cased, e.g.
                // "Green Olive" becomes "greenolive", giving a URL ending in greenolive.png.
                String sImage = sSize.replaceAll(" ", "");
                sImage = sImage.toLowerCase();
            Bundle postParams = new Bundle();
            postParams.putString("name", "Baby Countdown");
            postParams.putString("caption", "Tracking Baby's progress thru pregnancy.");
            postParams.putString("message", "Baby " + settings.getString("BabyName", "") + " is now the size of a " + sSize + " after " + sAlong + "!");
            postParams.putString("link", "https://play.google.com/store/apps/details?id=nlb.dev.baby");
            postParams.putString("picture", "http://files.example/babycountdown/images/" + sImage + ".png");
            
            // Runs when the request finishes. It shows the Facebook error text in a short toast
            // when there is one, and a success toast otherwise. The returned post id is only read,
            // and a missing id is just logged.
            Request.Callback callback= new Request.Callback() {
                @Override
                public void onCompleted(Response response) {
                    // a failed request carries no graph object
                    if (response.getGraphObject() != null) {
                        JSONObject innerJSONObject = response.getGraphObject().getInnerJSONObject();
                        try {
                            innerJSONObject.getString("id");
                        } catch (JSONException e) {
                            Log.i(TAG, "JSON error "+ e.getMessage());
                        }
                    }
                FacebookRequestError error = response.getError();
                if (error != null) {
                    Toast.makeText(getApplicationContext(), error.getErrorMessage(), Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(getApplicationContext(), "Posted successfully!", Toast.LENGTH_LONG).show();
               }
            }
            };

            // The POST to me/feed runs on a background task, so this method returns before the
            // callback fires.
            Request request = new Request(session, "me/feed", postParams, HttpMethod.POST, callback);

            RequestAsyncTask task = new RequestAsyncTask(request);
            task.execute();
                }
        }   
}
  /**
   * The single permission that ShareWithFacebook both requests when opening a session and checks
   * before posting.
   */
  private static final List<String> PERMISSIONS = Arrays.asList("publish_actions");
/**
 * Returns true when every element of subset is found with superset.contains; an empty subset gives
 * true.
 */
private boolean isSubsetOf(Collection<String> subset, Collection<String> superset) {
      for (String string : subset) {
          if (!superset.contains(string)) {
              return false;
            }
        }
        return true;
    }
	
  


	/**
	 * Returns days along a 280-day term as 280 minus the rounded whole days from today to the due
	 * date. Both calendars keep the current time of day and differ only in year, month and day, so
	 * Math.round absorbs the small slack between them and any one-hour daylight-saving shift. The
	 * date's getYear() is used directly as the year. Example: due in 140 days gives dayDiff 140
	 * and returns 140; due today returns 280; five days past due returns 285.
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

	/**
	 * Recomputes the whole screen from the saved settings and stores weeksAlong, sWeeksLeft and
	 * sSizeText for ShareWithFacebook. When no due date is saved, today is used, which gives 280
	 * days along and shows "Past Due Date!".
	 */
	public void UpdateControls(Context ctx) {
		
		Date now = new Date();
		// Saved due dates carry the full year in getYear() (see Preferences), so now's is made so too.
		now.setYear(now.getYear() + 1900);
		Date dueDate = new Date(settings.getLong("DueDate", now.getTime()));
		
		View mlayout = findViewById(R.id.mainLayout);
		int iColor = 0;
		// Gender defaults to 3; the values 1, 2 and 3 pick blue, pink or green, with a darker
		// shade for the labels and button. Any other value leaves the background as it is and
		// iColor at 0, a fully transparent colour.
		int iGender = settings.getInt("Gender", 3);
		TextView tvAlongLbl = (TextView) findViewById(R.id.tvAlongLbl);
		TextView tvLeftLbl = (TextView) findViewById(R.id.tvLeftLbl);
		TextView tvProgLbl = (TextView) findViewById(R.id.tvProgLbl);
		TextView tvSizeLbl = (TextView) findViewById(R.id.tvSizeLbl);
		Button btnFacebook = (Button) findViewById(R.id.btnFacebook);
		
	    switch(iGender) {
	    case 1:
	    	mlayout.setBackgroundResource(R.color.blue);
	    	iColor = getResources().getColor(R.color.darkblue);
	    	break;
	    case 2:
	    	mlayout.setBackgroundResource(R.color.pink);
	    	iColor = getResources().getColor(R.color.darkpink);
	    	break;
	    case 3:
	    	mlayout.setBackgroundResource(R.color.green);
	    	iColor = getResources().getColor(R.color.darkgreen);
	    	break;
	    default:
	    	break;
	    }
    
	    tvAlongLbl.setBackgroundColor(iColor);
	    tvLeftLbl.setBackgroundColor(iColor);
	    tvProgLbl.setBackgroundColor(iColor);
	    tvSizeLbl.setBackgroundColor(iColor);
	    btnFacebook.setBackgroundColor(iColor);
	    
		tvSizeLbl.setText("Size of " + settings.getString("BabyName", "Baby"));
		TextView tvHeader = (TextView) findViewById(R.id.tvHeader);
		tvHeader.setText("Countdown to " + settings.getString("BabyName", "Baby"));

		// calculate days along
		int daysAlong = CalculateDays(dueDate);

        // weeks and days along.
        int weeksAlong = (daysAlong/7);
        // Splits days along into whole weeks and leftover days; e.g. 100 days gives 14 weeks and 2
        // days, shown as "14 weeks and 2 days". Only the day word is made singular here.
        int remDaysAlong = (daysAlong - (weeksAlong * 7));
        String sWeeksAlong;
        if (remDaysAlong==0) {
        	sWeeksAlong = weeksAlong + " weeks";
        } else {
        	if(remDaysAlong==1) {
        		sWeeksAlong = weeksAlong + " weeks and " + remDaysAlong + " day";
        	} else {
        		sWeeksAlong = weeksAlong + " weeks and " + remDaysAlong + " days";
        	}
        }
        
        // days along.
        String sDaysAlong = daysAlong + " days";        
        // This commit saves weeksAlong at once; the same editor is committed again after
        // sWeeksLeft and sSizeText are added.
        SharedPreferences.Editor editor = settings.edit();
        editor.putString("weeksAlong", sWeeksAlong);
        editor.commit();
                
		// days to go
		int daysLeft = 280-daysAlong;

		// weeks and days to go.
		int weeksLeft = (daysLeft/7);
		int remDaysLeft = (daysLeft - (weeksLeft * 7));
		String sWeeksLeft;
		String sDaysLeft = daysLeft + " days";
		// Zero or fewer days left, meaning due today or earlier, replaces both the weeks and the
		// days forms with "Past Due Date!".
		if(daysLeft <= 0)
		{
			sWeeksLeft = "Past Due Date!";
			sDaysLeft = "Past Due Date!";
		}
		else
		{
			// Week and day words are made singular separately: 8 days left gives "1 week and 1
			// day", 14 gives "2 weeks", 10 gives "1 week and 3 days".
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
		editor.putString("sWeeksLeft", sWeeksLeft);
		editor.commit();
		
		// HowToShow 1, the default, shows the weeks forms; any other value shows the plain day
		// counts.
		int iHowToShow = settings.getInt("HowToShow", 1);
		
		TextView tvLeft = (TextView) findViewById(R.id.left);
		TextView tvAlong = (TextView) findViewById(R.id.along);
		if(iHowToShow==1)
		{
			tvLeft.setText(sWeeksLeft);
			tvLeft.setFocusable(false);
			tvAlong.setText(sWeeksAlong);
			tvAlong.setFocusable(false);
		}
		else
		{
			tvLeft.setText(sDaysLeft);
			tvLeft.setFocusable(false);
			tvAlong.setText(sDaysAlong);
			tvAlong.setFocusable(false);
		}

		ProgressBar progressBar = (ProgressBar) findViewById(R.id.progressBar1);
		final int currentapiVersion = android.os.Build.VERSION.SDK_INT;
		// The custom progress drawable is applied only on Honeycomb (API 11) and later; older
		// versions keep the layout's bar.
		if (currentapiVersion >= Build.VERSION_CODES.HONEYCOMB)
		{
			Drawable customDrawable = getResources().getDrawable( R.drawable.custom_progress );
			progressBar.setProgressDrawable(customDrawable);
		}

		// Progress is the raw days-along count; ProgressBar clamps it to its own range, so a
		// negative count shows an empty bar.
		progressBar.setProgress(daysAlong);
		progressBar.requestFocus();
		TextView tvSize = (TextView) findViewById(R.id.babySize);
		String babySizes[] = getResources()
	            .getStringArray(R.array.babySize);
		String sizeText = "";

		// Weeks 3 through 40 index the babySize array from 0, so week 3 is entry 0 and week 40 is
		// entry 37, and the array needs at least 38 entries. Earlier weeks show "Too Early!". This
		// includes zero or negative counts when the due date is 280 or more days away.
		if(weeksAlong<3) {
			sizeText = "Too Early!";
		} else if (weeksAlong>40) {
			sizeText = "Any day now...!";
		} else {
			sizeText = babySizes[weeksAlong - 3];
		}
		
		tvSize.setText(sizeText);
		editor.putString("sSizeText", sizeText);
		editor.commit();
		
		ImageView ivSize = (ImageView) findViewById(R.id.imageView1);
		
		// Weeks map to pictures in blocks: 1 to 4 poppyseed, 22 to 24 papaya, 25 to 28 eggplant,
		// 29 to 32 squash, 33 to 36 honeydew and 37 on watermelon. The default branch also catches
		// 0 and negative weeks, which therefore get the watermelon too.
		switch (weeksAlong){
		
		case 1:
			ivSize.setImageResource(R.drawable.poppyseed);
			break;
		case 2:
			ivSize.setImageResource(R.drawable.poppyseed);
			break;
		case 3:
			ivSize.setImageResource(R.drawable.poppyseed);
			break;
		case 4:
			ivSize.setImageResource(R.drawable.poppyseed);
			break;
		case 5:
			ivSize.setImageResource(R.drawable.appleseed);
			break;
		case 6:
			ivSize.setImageResource(R.drawable.sweetpea);
			break;
		case 7:
			ivSize.setImageResource(R.drawable.blueberry);
			break;
		case 8:
			ivSize.setImageResource(R.drawable.raspberry);
			break;
		case 9:
			ivSize.setImageResource(R.drawable.greenolive);
			break;
		case 10:
			ivSize.setImageResource(R.drawable.prune);
			break;
		case 11:
			ivSize.setImageResource(R.drawable.lime);
			break;
		case 12:
			ivSize.setImageResource(R.drawable.plum);
			break;
		case 13:
			ivSize.setImageResource(R.drawable.peach);
			break;
		case 14:
			ivSize.setImageResource(R.drawable.lemon);
			break;
		case 15:
			ivSize.setImageResource(R.drawable.orange);
			break;
		case 16:
			ivSize.setImageResource(R.drawable.avocado);
			break;
		case 17:
			ivSize.setImageResource(R.drawable.onion);
			break;
		case 18:
			ivSize.setImageResource(R.drawable.sweetpotato);
			break;
		case 19:
			ivSize.setImageResource(R.drawable.mango);
			break;
		case 20:
			ivSize.setImageResource(R.drawable.cantaloupe);
			break;
		case 21:
			ivSize.setImageResource(R.drawable.banana);
			break;
		case 22:
			ivSize.setImageResource(R.drawable.papaya);
			break;
		case 23:
			ivSize.setImageResource(R.drawable.papaya);
			break;
		case 24:
			ivSize.setImageResource(R.drawable.papaya);
			break;
		case 25:
			ivSize.setImageResource(R.drawable.eggplant);
			break;
		case 26:
			ivSize.setImageResource(R.drawable.eggplant);
			break;
		case 27:
			ivSize.setImageResource(R.drawable.eggplant);
			break;
		case 28:
			ivSize.setImageResource(R.drawable.eggplant);
			break;
		case 29:
			ivSize.setImageResource(R.drawable.squash);
			break;
		case 30:
			ivSize.setImageResource(R.drawable.squash);
			break;
		case 31:
			ivSize.setImageResource(R.drawable.squash);
			break;
		case 32:
			ivSize.setImageResource(R.drawable.squash);
			break;
		case 33:
			ivSize.setImageResource(R.drawable.honeydew);
			break;
		case 34:
			ivSize.setImageResource(R.drawable.honeydew);
			break;
		case 35:
			ivSize.setImageResource(R.drawable.honeydew);
			break;
		case 36:
			ivSize.setImageResource(R.drawable.honeydew);
			break;
		case 37:
			ivSize.setImageResource(R.drawable.watermelon);
			break;
		case 38:
			ivSize.setImageResource(R.drawable.watermelon);
			break;
		case 39:
			ivSize.setImageResource(R.drawable.watermelon);
			break;
		case 40:
			ivSize.setImageResource(R.drawable.watermelon);
			break;
		default:
			ivSize.setImageResource(R.drawable.watermelon);
			break;
		}
		
		
	}
}
