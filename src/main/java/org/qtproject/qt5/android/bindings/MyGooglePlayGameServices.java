/*
 * Bridges a Qt app to Google Play Games for sign-in, achievements, leaderboards and cloud saves
 * stored as snapshots, using static members and the activity held in MyQtActivity.m_instance.
 * Sign-in starts in logIn, which shows the account picker and needs the activity to pass its
 * result to onActivityResult, or in signInSilently. Either path ends in onConnected, which builds
 * the per-account clients and sets the app property isLoggedToGS to true, or in onDisconnected,
 * which clears them and sets it to false. The save methods use the shared mSnapshotsClient, so
 * they need onConnected to have run first. Save outcomes go back to the C++ side through the
 * native setPushSaveReady and setFetchSaveReady, and every such call is posted to the UI thread.
 */
package org.qtproject.qt5.android.bindings;

import android.content.Intent;
import android.util.Log;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.drive.Drive;
import com.google.android.gms.games.AchievementsClient;
import com.google.android.gms.games.EventsClient;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.LeaderboardsClient;
import com.google.android.gms.games.PlayersClient;
import com.google.android.gms.games.SnapshotsClient;
import com.google.android.gms.games.snapshot.Snapshot;
import com.google.android.gms.games.snapshot.SnapshotMetadata;
import com.google.android.gms.games.snapshot.SnapshotMetadataChange;
import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.renvivia.pyramidsolitairemobile.R;

import java.io.IOException;
import java.util.Calendar;

public class MyGooglePlayGameServices {
	
	/**
	 * Holds no state, because every member of the class is static; a non-null value only marks
	 * that initGooglePlayGameServices has run.
	 */
	public static MyGooglePlayGameServices m_instance; //handler
	/**
	 * Rebuilt on each logIn and signInSilently call; logOut signs out whichever client was built
	 * last.
	 */
	public static GoogleSignInClient mGoogleSignInClient;
	/**
	 * Set by onConnected and nulled by onDisconnected, both on the UI thread; the score,
	 * achievement and leaderboard methods build fresh clients instead of reading these fields.
	 */
	public static AchievementsClient mAchievementsClient;
    public static LeaderboardsClient mLeaderboardsClient;
    public static EventsClient mEventsClient;
    public static PlayersClient mPlayersClient;
    
    /**
     * Request code for the achievements screen; onActivityResult only acts on RC_SIGN_IN, so
     * results with this code and with RC_LEADERBOARD_UI are ignored.
     */
    private static final int RC_UNUSED = 5001;
    private static final int RC_SIGN_IN = 9001;
    private static final int RC_LEADERBOARD_UI = 9004;
    
    /**
     * When true, sign-in also requests the Drive app-folder scope used by snapshots, and the three
     * save methods run; when false, those methods return at once.
     */
    public static boolean doCloudSave = true;
    /**
     * One-shot flag: if it is set before sign-in, onConnected fetches the save under
     * fetchKeyAtConnect and then clears the flag.
     */
    public static boolean doFetchSaveAtConnect = false;
    public static String fetchKeyAtConnect = "globalJSON";
    /**
     * Null until onConnected runs and again after onDisconnected; pushSave checks it for null,
     * while fetchSave and deleteSave call it directly.
     */
    public static SnapshotsClient mSnapshotsClient;
    
    //////////////////////////////////////////// PUBLIC INTERFACE FOR CALLING

    public static void initGooglePlayGameServices(){		
    	if (m_instance == null) {
    		m_instance = new MyGooglePlayGameServices();
    	}
    }
    
    public static void logIn() { // start a fresh singIn by choosing the account we are going to logIn with and results will be notified in the onActivityResult from this activity
    	Log.d("Pyramid Solitaire: Android-MyGooglePlayGameServices", "logIn(): connecting");
    	if (m_instance == null) {
    		initGooglePlayGameServices();
    	}

    	// Both branches build a client for the default games sign-in and differ only in the extra
    	// app-folder scope.
    	if (doCloudSave) {
	    	mGoogleSignInClient = GoogleSignIn.getClient(MyQtActivity.m_instance,
	    			new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN)
                .requestScopes(Drive.SCOPE_APPFOLDER)
                .build());
    	} else {
	    	mGoogleSignInClient = GoogleSignIn.getClient(MyQtActivity.m_instance,
	    			new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN)
	                .build());
    	}
    	MyQtActivity.m_instance.runOnUiThread(new Runnable() { // Show the dialog only to the UI Thread
            @Override
            public void run() {
		    	Intent intent = mGoogleSignInClient.getSignInIntent();
		    	// The outcome arrives in the activity's onActivityResult with RC_SIGN_IN, and that
		    	// activity must pass it to this class's onActivityResult.
		    	MyQtActivity.m_instance.startActivityForResult(intent, RC_SIGN_IN);
            }
        });  
    }

    public static void logOut() {
    	Log.d("Pyramid Solitaire: Android-MyGooglePlayGameServices", "logOut()");
    	// Clears isLoggedToGS at once when no account is cached, but does not return, so sign-out
    	// is still requested below.
    	if (isLoggedIn() == false) {
        	MyQtActivity.m_instance.runOnUiThread(new Runnable() { // Show the dialog only to the UI Thread
                @Override
                public void run() {
            		MyQtActivity.setAppProperty_Bool("isLoggedToGS", false);
                	Log.d("Pyramid Solitaire: Android-MyGooglePlayGameServices", "isLoggedIn() called, but was not signed in! Setting isLoggedToGS to FALSE.");
                }
            });
    	} 
    	// If neither logIn nor signInSilently has built a client yet, signOut throws here; the
    	// exception is only logged, and onDisconnected is not reached.
    	try {
	    	mGoogleSignInClient.signOut().addOnCompleteListener(MyQtActivity.m_instance,
	                new OnCompleteListener<Void>() {
	                    @Override
	                    public void onComplete(Task<Void> task) {
	                        boolean successful = task.isSuccessful();
	                        Log.d("Pyramid Solitaire: Android-MyGooglePlayGameServices", "signOut(): " + (successful ? "success" : "failed"));

	                        // Runs whether sign-out succeeded or failed, so the clients are
	                        // dropped and isLoggedToGS is set to false in both cases.
	                        onDisconnected();
	                    }
	                });
    	} catch(Exception e) {
    		Log.d("Pyramid Solitaire: Android-MyGooglePlayGameServices", " FAILURE to logOut");
    	}
    }
    /**
     * Reads the account that Google Sign-In cached on the device, not the client fields, so it can
     * return true before onConnected has filled mSnapshotsClient, for example while signInSilently
     * is still pending.
     */
    public static boolean isLoggedIn() {
    	return GoogleSignIn.getLastSignedInAccount(MyQtActivity.m_instance) != null;
    }
    public static void signInSilently() { // sign in without showing the account picker
    	Log.d("Pyramid Solitaire: Android" , "MyGooglePlayGameServices - signInSilently()");
    	if (m_instance == null) {
    		initGooglePlayGameServices();
    	}

    	if (doCloudSave) {
	    	mGoogleSignInClient = GoogleSignIn.getClient(MyQtActivity.m_instance,
	    			new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN)
                .requestScopes(Drive.SCOPE_APPFOLDER)
                .build());
    	} else {
	    	mGoogleSignInClient = GoogleSignIn.getClient(MyQtActivity.m_instance,
	    			new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN)
	                .build());    		
    	}
        // Shows no UI; when no usable cached account exists, the failure is only logged and
        // handled as a disconnect.
        mGoogleSignInClient.silentSignIn().addOnCompleteListener(MyQtActivity.m_instance,
                    new OnCompleteListener<GoogleSignInAccount>() {
                        @Override
                        public void onComplete(Task<GoogleSignInAccount> task) {

                        	if (task.isSuccessful()) {
        	                	Log.d("Pyramid Solitaire: Android" , "MyGooglePlayGameServices - signInSilently(): success");
        	                    onConnected(task.getResult());
                            } else {
        	                	Log.d("Pyramid Solitaire: Android" , "MyGooglePlayGameServices - signInSilently(): failure", task.getException());
        	                    onDisconnected();
                            }
                        }
                    });
    }
  
    /**
     * Only logs; the clients and the sign-in state are kept.
     */
    public static void onStop() {
    	Log.d("Pyramid Solitaire: Android-MyGooglePlayGameServices", "onStop(): disconnecting");
    }
    
    //////////////////////////////////////////// OBSERVED BY ON_ACTIVITY_RESULT IN THIS ACTIVITY!

    public static void onActivityResult(int requestCode, int responseCode, Intent intent) {
    	// Only sign-in results are handled; every other request code is ignored.
    	if (requestCode == RC_SIGN_IN) {
    		Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(intent);

		    try {
		        // With ApiException.class, a failed sign-in throws instead of returning null, so
		        // every failure lands in the catch.
		        GoogleSignInAccount account = task.getResult(ApiException.class);
		        onConnected(account);
		    } catch (ApiException apiException) {
		        // The disconnect is posted before the dialog, so the clients are cleared and
		        // isLoggedToGS is false by the time the dialog appears.
		        onDisconnected();
		    	MyQtActivity.m_instance.runOnUiThread(new Runnable() { // Show the dialog only to the UI Thread
		            @Override
		            public void run() {
					    String message = apiException.getMessage();
					    // Missing or short messages are replaced by the app's generic sign-in
					    // error text; for example, a 4-character message fails the check against
					    // 10 and is replaced.
					    if (message == null || message.isEmpty() || message.length() < 10) {
					        message = MyQtActivity.m_instance.getString(R.string.signin_other_error);
					    }
					    // The title is fixed, and the button label is the platform's OK string.
					    MyQtActivity.setShowOkDialogFor("Pyramid Solitaire", message, MyQtActivity.m_instance.getResources().getString(android.R.string.ok));
		            }
		        });  
		    }
    		
    	}
	}

	 //////////////////////////////////////////// GETTING AND SETTING APP's PROPERTIES IN APP's C++ HEADERS

    public static native void setPushSaveReady(String key, boolean success);
    /**
     * Implemented in native code, like setPushSaveReady; fetchSave passes an empty string here
     * when reading the snapshot fails.
     */
    public static native void setFetchSaveReady(String key, String data);

    //////////////////////////////////////////// PUBLIC INTERFACE FOR GAME ACTIONS
    
    public static void submitScore(String idLeaderboard, int score) {
    	// Skipped with no feedback when no account is cached; submitScore returns nothing, so a
    	// failed upload is not reported.
    	if (isLoggedIn()) {
            Games.getLeaderboardsClient(MyQtActivity.m_instance,
                    GoogleSignIn.getLastSignedInAccount(MyQtActivity.m_instance))
                    .submitScore(idLeaderboard, score);
    	}
    }

    /**
     * Same pattern as submitScore: without a cached account no call is made and nothing is
     * reported.
     */
    public static void unLockAchivement(String id) {
    	if (isLoggedIn()) {
            Games.getAchievementsClient(MyQtActivity.m_instance,
                    GoogleSignIn.getLastSignedInAccount(MyQtActivity.m_instance))
                    .unlock(id);
    	}
    }

    public static void showAchievements() {
        if (isLoggedIn()) {
            Games.getAchievementsClient(MyQtActivity.m_instance, GoogleSignIn.getLastSignedInAccount(MyQtActivity.m_instance))
                    .getAchievementsIntent()
                    .addOnSuccessListener(new OnSuccessListener<Intent>() {
                        @Override
                        public void onSuccess(Intent intent) {
                            // Launched with RC_UNUSED, so onActivityResult does nothing when the
                            // screen closes.
                            MyQtActivity.m_instance.startActivityForResult(intent, RC_UNUSED);
                        }
                    })
                    .addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(Exception e) {
                            // A failure to obtain the screen intent is shown to the user through
                            // handleException.
                            handleException(e, MyQtActivity.m_instance.getString(R.string.achievements_exception));
                        }
                    });
        } else {
        	// Without a cached account, the user sees the achievements error text in a dialog
        	// rather than a sign-in prompt.
        	MyQtActivity.m_instance.runOnUiThread(new Runnable() {
                @Override
                public void run() {
			        MyQtActivity.setShowOkDialogFor("Pyramid Solitaire", MyQtActivity.m_instance.getResources().getString(R.string.achievements_exception), MyQtActivity.m_instance.getResources().getString(com.fyber.fairbid.sdk.R.string.ok));
                }
            });
        }
    }
    public static void showLeaderboard(String id) {
        if (isLoggedIn()) {
	        try {
	        	// An empty id opens the list of all leaderboards, and a non-empty id opens that
	        	// single board; a null id throws here and is only logged by the outer catch.
	        	if (id.length() > 0) {
		            Games.getLeaderboardsClient(MyQtActivity.m_instance, GoogleSignIn.getLastSignedInAccount(MyQtActivity.m_instance))
		                    .getLeaderboardIntent(id)
		                    .addOnSuccessListener(new OnSuccessListener<Intent>() {
		                        @Override
		                        public void onSuccess(Intent intent) {
		                            try {
		                                // Launched with RC_LEADERBOARD_UI, which onActivityResult
		                                // ignores.
		                                MyQtActivity.m_instance.startActivityForResult(intent, RC_LEADERBOARD_UI);
		                            } catch (Exception e) {
			                        	Log.d("Pyramid Solitaire: Android" , "MyGooglePlayGameServices - FAILURE to showLeaderboard - onSuccess()");
		                            }
		                        }
		                    })
		                    .addOnFailureListener(new OnFailureListener() {
		                        @Override
		                        public void onFailure(Exception e) {
		                            handleException(e, MyQtActivity.m_instance.getString(R.string.leaderboards_exception));
		                        }
		                    });
	        	} else {
	                Games.getLeaderboardsClient(MyQtActivity.m_instance, GoogleSignIn.getLastSignedInAccount(MyQtActivity.m_instance))
	                        .getAllLeaderboardsIntent()
	                        .addOnSuccessListener(new OnSuccessListener<Intent>() {
	                            @Override
	                            public void onSuccess(Intent intent) {
	                                try {
	                                    MyQtActivity.m_instance.startActivityForResult(intent, RC_LEADERBOARD_UI);
	                                } catch (Exception e) {
	                                	Log.d("Pyramid Solitaire: Android" , "MyGooglePlayGameServices - FAILURE to showLeaderboard - onSuccess()");
	                                }
	                            }
	                        })
	                        .addOnFailureListener(new OnFailureListener() {
	                            @Override
	                            public void onFailure(Exception e) {
	                                handleException(e, MyQtActivity.m_instance.getString(R.string.leaderboards_exception));
	                            }
	                        });	        		
	        	}
	        } catch (Exception e) {
	        	// Catches only exceptions thrown while setting up the tasks; failures of the tasks
	        	// themselves go to the failure listeners above.
	        	Log.d("Pyramid Solitaire: Android" , "MyGooglePlayGameServices - MAJOR FAILURE to showLeaderboard");
	        }
        } else {
        	MyQtActivity.m_instance.runOnUiThread(new Runnable() {
                @Override
                public void run() {
			        MyQtActivity.setShowOkDialogFor("Pyramid Solitaire", MyQtActivity.m_instance.getResources().getString(R.string.leaderboards_exception), MyQtActivity.m_instance.getResources().getString(com.fyber.fairbid.sdk.R.string.ok));
                }
            });
        }

    }

    /**
     * Shared by the achievement and leaderboard failure listeners; it posts the dialog to the UI
     * thread, as the other dialogs in this class are.
     */
    private static void handleException(final Exception e, String details) {
    	MyQtActivity.m_instance.runOnUiThread(new Runnable() {
            @Override
            public void run() {
			    // Stays 0 for any exception that is not an ApiException, so the message then shows
			    // status 0.
			    int status = 0;
			
			    if (e instanceof ApiException) {
			        ApiException apiException = (ApiException) e;
			        status = apiException.getStatusCode();
			    }
			
			    // Fills the string resource with the caller's details, the status code and the
			    // exception, in that order.
			    String message = MyQtActivity.m_instance.getString(R.string.status_exception_error, details, status, e);
			
			    MyQtActivity.setShowOkDialogFor("Pyramid Solitaire", message, MyQtActivity.m_instance.getResources().getString(com.fyber.fairbid.sdk.R.string.ok));
            }
        });
    }
    //////////////////////////////////////////// TO THE C++ APP NOTIFICATION
    private static void onConnected(final GoogleSignInAccount googleSignInAccount) {
    	// Builds the clients and sets the flag on the UI thread, the same thread on which
    	// onDisconnected clears them.
    	MyQtActivity.m_instance.runOnUiThread(new Runnable() {
	        @Override
	        public void run() {
	        	Log.d("Pyramid Solitaire: Android-MyGooglePlayGameServices", "onConnected(): connected to Google APIs");

	            // Anchors Games pop-ups to the activity's root view.
	            Games.getGamesClient(MyQtActivity.m_instance, googleSignInAccount)
	                    .setViewForPopups(MyQtActivity.m_instance.getWindow().getDecorView().getRootView());
	
	            mAchievementsClient = Games.getAchievementsClient(MyQtActivity.m_instance, googleSignInAccount);
	            mLeaderboardsClient = Games.getLeaderboardsClient(MyQtActivity.m_instance, googleSignInAccount);
	            mEventsClient = Games.getEventsClient(MyQtActivity.m_instance, googleSignInAccount);
	            mPlayersClient = Games.getPlayersClient(MyQtActivity.m_instance, googleSignInAccount);
	            mSnapshotsClient = Games.getSnapshotsClient(MyQtActivity.m_instance, googleSignInAccount);
	
				// Must come after mSnapshotsClient is assigned above, because fetchSave uses that
				// field without checking it.
				if (doFetchSaveAtConnect) {
	            	fetchSave(fetchKeyAtConnect);
	            	doFetchSaveAtConnect = false;
	            }
	            
	    		// Set last, so isLoggedToGS only turns true once all the clients exist.
	    		MyQtActivity.setAppProperty_Bool("isLoggedToGS", true);
	        }
	    });
    }

    /**
     * Mirror of onConnected; once it runs, pushSave sees a null snapshots client and starts logIn
     * instead of saving.
     */
    private static void onDisconnected() {
       	MyQtActivity.m_instance.runOnUiThread(new Runnable() {
	        @Override
	        public void run() {
	        	Log.d("Pyramid Solitaire: Android-MyGooglePlayGameServices", "onDisconnected()");
	
	    		MyQtActivity.setAppProperty_Bool("isLoggedToGS", false);
	
	    		mAchievementsClient = null;
	            mLeaderboardsClient = null;
	            mEventsClient = null;
	            mPlayersClient = null;
	            mSnapshotsClient = null;
	        }
	    });
    }

    //////////////////////////////////////////// CLOUD SAVE STUFF

	public static void pushSave(String key, String value, long progress, long timePlayed) {
		// Returns without calling setPushSaveReady when cloud saves are off.
		if (!doCloudSave) {
			return;
		}
    	//First, check if the user is currently signed in.  If they are not the data cannot be saved.
    	if (mSnapshotsClient == null) {
    		// Starts an interactive sign-in and drops this save; setPushSaveReady is not called,
    		// so the caller has to push again after connecting.
    		logIn();
    		return;
    	}

    		// With create set to true, a missing key becomes a new snapshot; on a conflict, the
    		// most recently modified version is chosen automatically.
    		mSnapshotsClient.open(key, true, SnapshotsClient.RESOLUTION_POLICY_MOST_RECENTLY_MODIFIED)
    		.addOnCompleteListener(new OnCompleteListener<SnapshotsClient.DataOrConflict<Snapshot>>()
    		{
    			@Override
    			public void onComplete(Task<SnapshotsClient.DataOrConflict<Snapshot>> taskCreateSnapshot)
    			{
    				if (taskCreateSnapshot.isSuccessful()) 
    				{
    					//This call to get the result of the snapshot will have to be changed to error handling if the DataOrConflict object comes back with a version conflict.
    					Snapshot snapshot = taskCreateSnapshot.getResult().getData();

    					// Encodes with the platform default charset, the same one that fetchSave's
    					// new String(byte[]) decodes with.
    					snapshot.getSnapshotContents().writeBytes(value.getBytes());

						// progress and timePlayed are stored unchanged, and the description
						// records the local time of this write.
						SnapshotMetadataChange metadataChange = new SnapshotMetadataChange.Builder()
									.setProgressValue(progress)
									.setPlayedTimeMillis(timePlayed)
									.setDescription(/* Optional Custom Description of data the Save contains */
										"Modified data at: " + Calendar.getInstance().getTime())
									.build();

						// Checked again because onDisconnected can null the field between open and
						// this callback; in that case the snapshot is not committed and the push
						// reports false.
						if(mSnapshotsClient != null) {
							mSnapshotsClient.commitAndClose(snapshot, metadataChange)
    							.addOnCompleteListener(new OnCompleteListener<SnapshotMetadata>()
    								{
    								@Override
    								public void onComplete(Task<SnapshotMetadata> taskCommitSnapshot)
    								{
    									// Either outcome is reported to the native side with the
    									// same key it was pushed under.
    									if (taskCommitSnapshot.isSuccessful()) 
    									{
    										Log.d("Pyramid Solitaire: Android-MyGooglePlayGameServices", "pushSave-Completed_SUCCESS()");
    										MyQtActivity.m_instance.runOnUiThread(new Runnable() { // Show the dialog only to the UI Thread
    											@Override
    											public void run() {
    												setPushSaveReady(key, true);
    											}
    										});
    									} 
    									else
    									{
    							    		Log.d("Pyramid Solitaire: Android-MyGooglePlayGameServices", "pushSave-Completed_FAIL()");
    										MyQtActivity.m_instance.runOnUiThread(new Runnable() { // Show the dialog only to the UI Thread
    											@Override
    											public void run() {
    												setPushSaveReady(key, false);
    											}
    										});
    									}
    								}
    							});						
    						} else { // mSnapshotsClient == null
    			    			Log.d("Pyramid Solitaire: Android-MyGooglePlayGameServices", "pushSave-Completed_FAIL()");
    							MyQtActivity.m_instance.runOnUiThread(new Runnable() { // Show the dialog only to the UI Thread
    								@Override
    								public void run() {
    									setPushSaveReady(key, false);
    								}
    							});
    						}
    					}
    					else 
    					{
    						// Opening failed, so nothing was written; the exception is logged and
    						// the push reports false.
    						Exception exception = taskCreateSnapshot.getException();
    						Log.d("Pyramid Solitaire: Android-MyGooglePlayGameServices", "pushSave-Completed_FAIL()", exception);
    						MyQtActivity.m_instance.runOnUiThread(new Runnable() { // Show the dialog only to the UI Thread
    							@Override
    							public void run() {
    								setPushSaveReady(key, false);
    							}
    						});
    					}
    				}
    			});		
	}

	/**
	 * Reads the snapshot stored under key and hands its text to setFetchSaveReady; it needs
	 * mSnapshotsClient, which only onConnected sets.
	 */
	public static void fetchSave(final String key) {
		if (!doCloudSave) {
			return;
		}
		//todo: refactor this for failure

		mSnapshotsClient.open(key, true, SnapshotsClient.RESOLUTION_POLICY_HIGHEST_PROGRESS)
						.addOnFailureListener(new OnFailureListener() {
									@Override
									public void onFailure (Exception ex) {
										Log.d("Pyramid Solitaire: Android-MyGooglePlayGameServices",
												"Error while opening { Snapshot: " + key + ", error: " + ex + " }");
									}
								})
			.continueWith(new Continuation<SnapshotsClient.DataOrConflict<Snapshot>, byte[]>()
				{
					@Override
					public byte[] then(Task<SnapshotsClient.DataOrConflict<Snapshot>> task)
							throws Exception 
					{
						// If opening failed, getResult rethrows that error here, which fails the
						// continuation task.
						Snapshot takenSnapshot = task.getResult().getData();
						byte[] data;

						try {
							data = takenSnapshot.getSnapshotContents().readFully();
						} catch (IOException e) {
							Log.d("Pyramid Solitaire: Android-MyGooglePlayGameServices", "Error while reading Snapshot.", e);
							MyQtActivity.m_instance.runOnUiThread(new Runnable() { // Show the dialog only to the UI Thread
								@Override
								public void run() {
									// Reports an empty string to the native side, then returns
									// null as the continuation's result.
									setFetchSaveReady(key, "");
								}
							});
							Log.d("Pyramid Solitaire: Android-MyGooglePlayGameServices", "fetchSave-Completed_FAIL()");
							return null;            				
						} finally {
							// Only read, so the opened snapshot is released unchanged. A disconnect
							// in the meantime has dropped the client.
							if (mSnapshotsClient != null) {
								mSnapshotsClient.discardAndClose(takenSnapshot);
							}
						}
						//Returns data if read correctly or null if it failed.
						return data;
					}
				}
			)
			.addOnCompleteListener(
					new OnCompleteListener<byte[]>() {
						@Override
						public void onComplete(Task<byte[]> task) {
							try {
								MyQtActivity.m_instance.runOnUiThread(new Runnable() { // Show the dialog only to the UI Thread
									@Override
									public void run() {
										// Decodes with the default charset, matching the getBytes
										// call in pushSave.
										setFetchSaveReady(key, new String(task.getResult()));
									}
								});
								Log.d("Pyramid Solitaire: Android-MyGooglePlayGameServices",
										"fetchSave-Completed_SUCCESS()");
							} catch (Exception e) {
								Log.d("Pyramid Solitaire: Android-MyGooglePlayGameServices", "fetchSave-Completed_FAIL()", e);
							}
						}
					});

	}

	public static void deleteSave(final String key) {
		if (!doCloudSave) {
			return;
		}
		//todo: refactor this for failure
		mSnapshotsClient
						.open(key, true, SnapshotsClient.RESOLUTION_POLICY_LONGEST_PLAYTIME)
						.addOnFailureListener(new OnFailureListener() {
							@Override
							public void onFailure (Exception ex) {
								Log.d("Pyramid Solitaire: Android-MyGooglePlayGameServices",
										"Error while opening for deletion { Snapshot: " + key + ", error: " + ex + " }");
							}
						})
						.continueWith(new Continuation<SnapshotsClient.DataOrConflict<Snapshot>, Task<String>>() {
							@Override
							public Task<String> then(
									Task<SnapshotsClient.DataOrConflict<Snapshot>> task)
									throws Exception {
								// Only the metadata is needed, because delete identifies the
								// snapshot by it.
								Snapshot snapshot = task.getResult().getData();
								SnapshotMetadata snapshotMetadata = snapshot.getMetadata();

								try {

									// Returns the delete task itself, so the continuation yields a
									// Task<String>; the log shows the deleted id on success or the
									// exception on failure.
									return mSnapshotsClient.delete(snapshotMetadata).addOnCompleteListener(new OnCompleteListener<String>() {
										@Override
										public void onComplete(Task<String> task) {
											Log.d("Pyramid Solitaire: Android-MyGooglePlayGameServices",
													"deleteSave " + key + " "+(task.isSuccessful() ? task.getResult() : task.getException())+" - Done");
										}
									});										
								} catch (Exception e) {
									Log.d("Pyramid Solitaire: Android-MyGooglePlayGameServices",
											"Error while reading Snapshot for deletion.", e);
									return null;                 				
								}
							}
						});
	}

}
