/*
 * Loads and sends the app's data. Most public methods post a job to a thread pool, read the local
 * database, shared preferences or a web service, and report back by firing an Event through the
 * Communicator to the receiver class they were given. Many web calls take the user name that logIn
 * stores in serverSession, so login has to come first. Workflows and images that cannot be sent go
 * into JSON queues kept in preferences. A scheduled task retries one entry from each queue every
 * ten seconds. The queue fields are guarded by this instance's lock.
 */
package com.telnenex.estl.model;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationManager;
import android.support.v4.app.ActivityCompat;
import android.util.LruCache;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.telnenex.estl.R;
import com.telnenex.estl.channel.Communicator;
import com.telnenex.estl.channel.Event;
import com.telnenex.estl.controllers.MainActivity;
import com.telnenex.estl.controllers.WorkFlowApplication;
import com.telnenex.estl.model.dao.ACCOUNT;
import com.telnenex.estl.model.dao.HEADER;
import com.telnenex.estl.model.dao.HISTORY;
import com.telnenex.estl.model.dao.RULE;
import com.telnenex.estl.model.dao.ServerSession;
import com.telnenex.estl.model.dao.VEHICLE;
import com.telnenex.estl.model.dao.WORKFLOW;
import com.telnenex.estl.model.dao.W_ENTRY;
import com.telnenex.estl.model.dao.db.DBAccessor;
import com.telnenex.estl.model.dao.sharedPreference.SFAccessor;
import com.telnenex.estl.model.dao.web.WebAccessor;
import com.telnenex.estl.reference.CONFIG;
import com.telnenex.estl.reference.InternetChecker;
import com.telnenex.estl.reference.Utils;
import com.telnenex.estl.views.ReportsFragment;

import java.io.IOException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

public class DataStore {

	/**
	 * Pool for request jobs: up to twenty web or database calls can run at once, each firing its
	 * own Event when done.
	 */
	ExecutorService es = Executors.newFixedThreadPool(20);
	/**
	 * A single thread, so queued image uploads run one after another and never overlap.
	 */
	ExecutorService imageExecutor = Executors.newFixedThreadPool(1);

	private ImageLoader mImageLoader;
	Context mContext;
	Communicator communicator;
	DBAccessor mDbAccessor;
	RequestQueue mVolleyRequestQueue;

	ConcurrentHashMap<String, W_ENTRY> w_entry_map = new ConcurrentHashMap<String, W_ENTRY>();
	ConcurrentHashMap<String, ACCOUNT> acc_map = new ConcurrentHashMap<String, ACCOUNT>();
	/**
	 * Vehicles keyed by vehicleID. synchFromDB refills it from the database and getAllVehicles
	 * adds to it from the parsed list.
	 */
	public ConcurrentHashMap<String, VEHICLE> vechicle_map = new ConcurrentHashMap<String, VEHICLE>();
	/**
	 * Rule lists keyed as group + "&" + rule type. loadRules fills it and stores it in preferences
	 * under RULE_MAP.
	 */
	public ConcurrentHashMap<String, List<RULE>> rule_map = new ConcurrentHashMap<String, List<RULE>>();
	/**
	 * In-memory copy of the WORKFLOW_QUEUE preference. It is replaced by a freshly parsed array on
	 * each reload, so callers must re-read the field and not hold an older reference.
	 */
	public JSONArray offlineWorkFlowArray = new JSONArray();
	/**
	 * In-memory copy of the WORKFLOW_QUEUE_IMAGE preference. It is replaced on reload in the same
	 * way as the workflow queue.
	 */
	public JSONArray offLineImageArray = new JSONArray();

	/**
	 * Replaced as a whole by VEHICLE.getList in getAllVehicles, so its size is checked again after
	 * each assignment.
	 */
	List<VEHICLE> vehicleList = new CopyOnWriteArrayList<VEHICLE>();

	public ServerSession serverSession = new ServerSession();
	/**
	 * Runs the retry task that drains the offline queues.
	 */
	ScheduledExecutorService onlineUploader = Executors
			.newScheduledThreadPool(2);
	/**
	 * Filled by fetchNotifications from the call made with flag "true". The NOTIFICATIONS event
	 * carries no payload, so receivers read this field instead.
	 */
	public JSONArray notificationArray;
	/**
	 * Filled by the call made with flag "false".
	 */
	public JSONArray newNotificationArray;

	public DataStore(Context mContext) {
		super();
		this.mContext = mContext;
		this.mDbAccessor = new DBAccessor(mContext);
		this.mVolleyRequestQueue = Volley.newRequestQueue(mContext);
		// The application's Communicator must already exist here, because every event is fired
		// through this reference.
		this.communicator = WorkFlowApplication.getInstance().getCommunicator();

		// Dummy mode loads sample rows once and then switches the global setting to CACHE_FIRST,
		// so any later DataStore in the same process skips the reload.
		if (CONFIG.DATA_PREF == CONFIG.DATA_LEVEL.DUMMY_DATA) {
			DUMMY.loadDummyDataToDB(this.mDbAccessor);
			Utils.copyAppDbToExternalStorage(mContext);
			CONFIG.DATA_PREF = CONFIG.DATA_LEVEL.CACHE_FIRST;
		}
		// The first retry runs 10 s after construction, then 10 s after each run ends. Each run
		// sends at most one workflow and one image.
		onlineUploader.scheduleWithFixedDelay(new Runnable() {

			@Override
			public void run() {

				checkForUpload();
				checkForImageUpload();
			}
		}, 10, 10, TimeUnit.SECONDS);
		// Fills vechicle_map from the database during construction, on the caller's thread.
		synchFromDB();
	}

	public void synchFromDB() {
		// If actions are not allowed, the map is left as it was and is not cleared.
		if (!Utils.isActionExecutable()) {
			return;
		}

		// Cleared before the refill, so vehicles deleted from the database do not stay in the map.
		vechicle_map.clear();
		Cursor cursor = mDbAccessor.getQuery(API_MAP.dbapiMap
				.get(API_MAP.ITEM.GET_VEHICLES));
		vechicle_map.putAll(VEHICLE.getMap(cursor));

	}

	/**
	 * The history rows that the local database holds for one workflow.
	 */
	public List<HISTORY> getWorkflowHistories(String workFlowId) {
		return HISTORY.getList(mDbAccessor.getQuery(API_MAP.dbapiMap
				.get(API_MAP.ITEM.GET_HISTORY_WORKFLOW), workFlowId));
	}

	public void logIn(final Class rcvrClass, final String userName,
			final String password) {
		es.submit(new Runnable() {

			@Override
			public void run() {
				// A user name saved in preferences counts as already logged in. Success is
				// reported at once, with no network call and no password check.
				serverSession.LOGGED_IN_USER = SFAccessor.getInstance()
						.getValue("LOGGED_IN_USER");
				if (!serverSession.LOGGED_IN_USER.equals("")) {
					Event event = new Event(Event.TYPE.LOG_IN_RESPONSE,
							rcvrClass, true, serverSession.LOGGED_IN_USER);
					communicator.fireEvent(event);
				} else if (InternetChecker.getInstance()
						.isNetworkConnected()) {
					String response = WebAccessor.getNewInstance().getService(
							API_MAP.webapiMap.get(API_MAP.ITEM.GET_LOGIN),
							userName, password);
					// The plant, level, account and permission written below are taken from
					// serverSession as they stand at this point.
					if (ACCOUNT.getLogInResponse(response).equals("success")) {
						serverSession.LOGGED_IN_USER = userName;
						SFAccessor.getInstance().putValue("LOGGED_IN_USER",
								serverSession.LOGGED_IN_USER);
						SFAccessor.getInstance().putValue(
								"LOGGED_IN_USER_PLANT",
								serverSession.LOGGED_IN_PLANT);
						SFAccessor.getInstance().putValue(
								"LOGGED_IN_USER_LEVEL",
								serverSession.LOGGED_IN_LEVEL);
						SFAccessor.getInstance().putValue(
								"LOGGED_IN_USER_ACCOUNT",
								serverSession.LOGGED_IN_ACCOUNT);
						SFAccessor.getInstance().putBooleanValue(
								"LOGGED_IN_USER_EDITABLE_PERMISSION",
								serverSession.LOGGED_IN_EDITABLE_PERMISSION);
						Event event = new Event(Event.TYPE.LOG_IN_RESPONSE,
								rcvrClass, true, userName);
						communicator.fireEvent(event);
					} else {
						// A rejected login still fires LOG_IN_RESPONSE, but with an empty user
						// name, and that empty name is how receivers tell it apart from success.
						Event event = new Event(Event.TYPE.LOG_IN_RESPONSE,
								rcvrClass, true, "");
						communicator.fireEvent(event);
					}
				} else {
					Event event = new Event(
							Event.TYPE.NOT_CONNECTED_TO_INTERNET, rcvrClass, true,
							"");
					communicator.fireEvent(event);
				}

			}
		});

	}

	public void getWorkFlows(final Class rcvrClass, final String date,
			final String plantName, final String access) {
		es.submit(new Runnable() {

			@Override
			public void run() {
				if (Utils.isActionExecutable()) {
					// Internet-only mode fires no event here, so the receiver gets no
					// WORK_FLOW_LIST.
					if (Utils.isActionExecutableViaInternetOnly()) {

					} else {
						Cursor csr = mDbAccessor.getQuery(API_MAP.dbapiMap
								.get(API_MAP.ITEM.GET_WORKFLOWS_BY_DATE_AND_LOGIN));
						Event event = new Event(Event.TYPE.WORK_FLOW_LIST,
								rcvrClass, true, WORKFLOW.getList(csr));
						communicator.fireEvent(event);

					}

				}

			}

		});
	}

	public void getAllVehicles(final CONFIG.DATA_LEVEL data_pref,
			final Class rcvrClass, final String access) {

		es.submit(new Runnable() {

			@Override
			public void run() {
				// Read first so that the catch and finally blocks have a value even if the cache
				// check or the web call throws.
				String vehicleListString = SFAccessor.getInstance().getValue(
						API_MAP.ITEM.GET_VEHICLES.name());
				try {
					// in cache-first mode, a loaded list or a stored response skips the web call
					boolean cacheHit = false;
					if (data_pref == CONFIG.DATA_LEVEL.CACHE_FIRST) {
						if (vehicleList != null && vehicleList.size() > 0) {
							cacheHit = true;
						} else {

							vehicleListString = SFAccessor.getInstance()
									.getValue(
											API_MAP.ITEM.GET_VEHICLES.name());
							if (!vehicleListString.equals(""))
								cacheHit = true;

						}

					}

					// Fetches from the web when nothing was cached and either no stored response
					// exists while online, or the mode is INTERNET_FIRST. For example, with
					// CACHE_FIRST, an empty list and a stored string, cacheHit is true and the
					// stored string is parsed below instead.
					if (!cacheHit
							&& ((vehicleListString.equals("") && InternetChecker
									.getInstance().isNetworkConnected())
							|| data_pref == CONFIG.DATA_LEVEL.INTERNET_FIRST)) {
						// Emptied before the fetch, so that the finally block re-parses the fresh
						// response.
						vehicleList.clear();
						vehicleListString = WebAccessor
								.getNewInstance()
								.getService(
										API_MAP.webapiMap
												.get(API_MAP.ITEM.GET_VEHICLES),
										serverSession.LOGGED_IN_USER);
					}

				} catch (Exception e) {
					vehicleListString = SFAccessor.getInstance().getValue(
							API_MAP.ITEM.GET_VEHICLES.name());

				} finally {

					// Parses only when the list is still empty. A list that was already loaded
					// keeps its entries and is not rebuilt from the string.
					if (vehicleList != null && vehicleList.size() == 0) {
						vehicleList = VEHICLE.getList(vehicleListString);
						if (vehicleList == null)
							vehicleList = new CopyOnWriteArrayList<VEHICLE>();
						if (vehicleList != null && vehicleList.size() > 0) {
							for (VEHICLE v : vehicleList) {
								vechicle_map.put(v.vehicleID, v);
							}
						}
					}
					Event event;
					if (vehicleList != null && vehicleList.size() > 0) {
						// Writes the string back as the cached response. In cache-first mode with
						// a loaded list, that string is simply the value read from preferences at
						// the start.
						SFAccessor.getInstance().putValue(
								API_MAP.ITEM.GET_VEHICLES.name(),
								vehicleListString);
						event = new Event(Event.TYPE.VEHICLES_LIST_SUCCESS,
								rcvrClass, true, vehicleList);

					} else {

						// An empty result while online is a plain failure. While offline it means
						// no data has ever been fetched, so the first sync needs a connection.
						if (InternetChecker.getInstance().isNetworkConnected()) {
							event = new Event(Event.TYPE.VEHICLES_LIST_FAILURE,
									rcvrClass, true);
						} else {

							event = new Event(
									Event.TYPE.FIRST_TIME_INTERNET_REQUIRED,
									rcvrClass, true);
						}

					}

					communicator.fireEvent(event);
				}
			}

		});
	}

	public void fetchLastWorkFlowForVehicle(final Class rcvrClass,
			final String vehicletID) {
		es.submit(new Runnable() {

			@Override
			public void run() {
				// Stays empty when offline or when the call throws before assigning. The
				// VEHICLE_HEADER_UPDATED event is then fired with "" as its payload.
				String response = "";
				try {
					if (InternetChecker.getInstance().isNetworkConnected()) {
						response = WebAccessor
								.getNewInstance()
								.getService(
										API_MAP.webapiMap
												.get(API_MAP.ITEM.GET_LAST_WORKFLOW_FOR_VEHICLE),
										serverSession.LOGGED_IN_USER,
										serverSession.currentVehicle);

						// Side effect: sets the session's current header, which receivers read
						// after the event.
						serverSession.mHeader = HEADER.getHeader(response);
					}

				} catch (Exception e) {
					e.printStackTrace();

				} finally {
					Event event = new Event(
							Event.TYPE.VEHICLE_HEADER_UPDATED, rcvrClass,
							true, response);
					communicator.fireEvent(event);
				}

			}
		});
	}

	public void getHistoryFromVehicle(final Class rcvrClass, final String user,
			final String vechicleId, final String ruleId) {

		es.submit(new Runnable() {

			@Override
			public void run() {
				// Offline or on any exception, receivers get HISTORY_LIST with a null payload.
				Event event = new Event(Event.TYPE.HISTORY_LIST, rcvrClass,
						true, (Object) null);
				try {
					if (InternetChecker.getInstance().isNetworkConnected()) {
						List<HISTORY> histories = HISTORY.getList(WebAccessor
								.getNewInstance().getService(
										API_MAP.webapiMap
												.get(API_MAP.ITEM.GET_HISTORY_VEHICHLE),
										user, vechicleId, ruleId));
						event = new Event(Event.TYPE.HISTORY_LIST, rcvrClass,
								true, histories);

					}
				} catch (Exception e) {

				} finally {
					communicator.fireEvent(event);
				}

			}
		});

	}

	public void fetchReport(final Class rcvrClass, final String user) {

		es.submit(new Runnable() {

			@Override
			public void run() {
				Event event = new Event(Event.TYPE.TODAYS_REPORT, rcvrClass,
						true, (Object) null);
				try {
					if (InternetChecker.getInstance().isNetworkConnected()) {
						SimpleDateFormat sdf = new SimpleDateFormat(
								"yyyy-MM-dd");

						// Asks for the device's current local date in yyyy-MM-dd form.
						String date = sdf.format(new Date());
						String response = WebAccessor
								.getNewInstance()
								.getService(
										API_MAP.webapiMap
												.get(API_MAP.ITEM.GET_TODAYS_REPORT),
										user, date);
						JSONParser parser = new JSONParser();

						// The response must be a JSON object. Any other shape throws a
						// ClassCastException, and the event keeps its null payload.
						JSONObject report = (JSONObject) parser
								.parse(response);
						event = new Event(Event.TYPE.TODAYS_REPORT, rcvrClass,
								true, report);
					}
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					communicator.fireEvent(event);
				}

			}
		});

	}

	
	public void notifySTL(final String notificationId) {

		// Connectivity is checked on the caller's thread. When offline, nothing is sent and no
		// event is fired.
		if (InternetChecker.getInstance().isNetworkConnected()) {
			es.submit(new Runnable() {

				@Override
				public void run() {
					
					WebAccessor.getNewInstance().getService(
							API_MAP.webapiMap
									.get(API_MAP.ITEM.MAKE_STL_NOTIFY),
									serverSession.LOGGED_IN_USER, notificationId);
					

				}

			});

		}

	}
	
	public void takeWorkflowAction(final String username,
			final String vehicleId, final String workflowid,
			final String action, final String comment) {

		// When offline, no event is fired, so ReportsFragment gets no result for this action.
		if (InternetChecker.getInstance().isNetworkConnected()) {
			es.submit(new Runnable() {

				@Override
				public void run() {
					
					Event event = new Event(
							Event.TYPE.ALLOW_WORKFLOW_BY_SENIOR,
							ReportsFragment.class, true, "failure");
					String response = WebAccessor
							.getNewInstance()
							.getService(
									API_MAP.webapiMap
											.get(API_MAP.ITEM.TAKE_WORKFLOW_ACTION),
									username, vehicleId, workflowid, action,
									comment);
					// Any response containing "success" anywhere counts as accepted. The event
					// always goes to ReportsFragment, since no receiver is taken as a parameter.
					if (response.contains("success")) {

						event = new Event(Event.TYPE.ALLOW_WORKFLOW_BY_SENIOR,
								ReportsFragment.class, true, "success");
					}

					communicator.fireEvent(event);

				}

			});

		}

	}

	public void fetchNotifications(final Class rcvrClass, final String user) {

		es.submit(new Runnable() {

			@Override
			public void run() {
				try {

					if (InternetChecker.getInstance().isNetworkConnected()) {

						String response = WebAccessor
								.getNewInstance()
								.getService(
										API_MAP.webapiMap
												.get(API_MAP.ITEM.GET_NOTIFICATIONS),
										user, "true");
						JSONParser parser = new JSONParser();
						// Each response must be an object holding an "STLNotification" array. If
						// the second parse fails, this field has already been updated but no event
						// is fired.
						notificationArray = (JSONArray) ((JSONObject) parser
								.parse(response)).get("STLNotification");

						final String response2 = WebAccessor
								.getNewInstance().getService(
										API_MAP.webapiMap
												.get(API_MAP.ITEM.GET_NOTIFICATIONS),
										user, "false");

						
						newNotificationArray = (JSONArray) ((JSONObject) parser
								.parse(response2)).get("STLNotification");
						
						 // Fired only when both calls succeed. When offline or on an error, no
						 // event is fired and the fields keep their earlier values.
						 Event  event = new Event(Event.TYPE.NOTIFICATIONS, rcvrClass,
								 true, null);
						communicator.fireEvent(event);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		});

	}

	public void fetchWorkflowDetails(final Class<ReportsFragment> rcvrClass,
			final String user, final String workflowId) {

		es.submit(new Runnable() {

			@Override
			public void run() {
				Event event = new Event(Event.TYPE.WORKFLOW_DETAILS, rcvrClass,
						true, (Object) null);
				try {
					if (InternetChecker.getInstance().isNetworkConnected()) {
						String response = WebAccessor
								.getNewInstance()
								.getService(
										API_MAP.webapiMap
												.get(API_MAP.ITEM.GET_WORKFLOW),
										user, workflowId);
						JSONParser parser = new JSONParser();

						// The response is a JSON array and only its first element is used. An
						// empty array throws, and the null payload is sent.
						JSONObject details = (JSONObject) ((JSONArray) parser
								.parse(response)).get(0);

						event = new Event(Event.TYPE.WORKFLOW_DETAILS,
								rcvrClass, true, details);

					}
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					communicator.fireEvent(event);
				}

			}
		});
	}

	public void fetchWorkflowImages(final Class rcvrClass, final String user,
			final String workflowID, final String rulesList) {
		es.submit(new Runnable() {

			@Override
			public void run() {
				Event event = new Event(Event.TYPE.WORKFLOW_IMAGES, rcvrClass,
						true, (Object) null);
				try {
					if (InternetChecker.getInstance().isNetworkConnected()) {
						String response = WebAccessor
								.getNewInstance()
								.getService(
										API_MAP.webapiMap
												.get(API_MAP.ITEM.WORKFLOW_IMAGES),
										user, rulesList, workflowID);

						JSONParser parser = new JSONParser();

						JSONObject jsonObject = (JSONObject) parser
								.parse(response);
						JSONArray res = (JSONArray) jsonObject
								.get("STLComments");
						// The event also carries rulesList, so the receiver can match the comments
						// to the rules it asked for. When offline or on an error, no event is
						// fired.
						event = new Event(Event.TYPE.WORKFLOW_IMAGES, rcvrClass,
								true, res, rulesList);
						communicator.fireEvent(event);

					}
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		});
	}

	public void fetchVehicleDetails(final Class rcvrClass,
			final String vehicleID) {
		es.submit(new Runnable() {

			@Override
			public void run() {
				try {
					// When offline, no event is fired at all. The null-payload event is sent only
					// when an exception is caught.
					if (InternetChecker.getInstance().isNetworkConnected()) {
						String response = WebAccessor
								.getNewInstance()
								.getService(
										API_MAP.webapiMap
												.get(API_MAP.ITEM.GET_VEHICLE_DETAILS),
										serverSession.LOGGED_IN_USER, vehicleID);
						JSONParser parser = new JSONParser();
						JSONObject jsonObject = (JSONObject) parser
								.parse(response);
						Event event = new Event(
								Event.TYPE.VEHICLE_DETAILS, rcvrClass,
								true, jsonObject);
						communicator.fireEvent(event);
					}
				} catch (Exception e) {
					e.printStackTrace();
					// a null payload tells the caller that no details came
					communicator.fireEvent(new Event(Event.TYPE.VEHICLE_DETAILS,
							rcvrClass, true, (Object) null));
				}

			}
		});
	}
	
	public void getRecentWorkFlows(final Class rcvrClass, final String access) {
		es.submit(new Runnable() {

			@Override
			public void run() {
				// The default event has type HISTORY_LIST, while success has type WORK_FLOW_LIST.
				// Offline or failing calls therefore reach the receiver as a null HISTORY_LIST.
				Event event = new Event(Event.TYPE.HISTORY_LIST, rcvrClass,
						true, (Object) null);
				try {
					if (InternetChecker.getInstance().isNetworkConnected()) {

						List<WORKFLOW> workflows = WORKFLOW
								.getList(WebAccessor
										.getNewInstance()
										.getService(
												API_MAP.webapiMap
														.get(API_MAP.ITEM.GET_RECENT_WORKFLOWS),
												access));

						event = new Event(Event.TYPE.WORK_FLOW_LIST, rcvrClass,
								true, workflows);

					}
				} catch (Exception e) {

				} finally {
					communicator.fireEvent(event);
				}

			}
		});
	}

	public void uploadError(final String error) {
		final CountDownLatch latch = new CountDownLatch(1);
		// Runs on its own thread, not the pool, so an error report can still go out while every
		// pool thread is busy.
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					if (InternetChecker.getInstance().isNetworkConnected()) {
						// The message is cut before sending: an error of up to 1000 chars is
						// sent whole, a longer one keeps its first 1000.
						String finalError = "[IP : "
								+ InternetChecker.getInstance().getIPAddress()
								+ "]"
								+ error.substring(
										0,
										error.length() <= 1000 ? error.length()
												: 1000);
						// URL-encoded, since the text is sent as a request parameter and can
						// contain spaces and brackets.
						String encodedError = URLEncoder.encode(finalError, "UTF-8");
						WebAccessor
								.getNewInstance()
								.getService(
										API_MAP.webapiMap
												.get(API_MAP.ITEM.RECORD_ERROR_MESSAGE),
										encodedError);
					}
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					latch.countDown();
				}
			}
		}).start();
		try {
			// Blocks the caller until the send ends, for at most 100 s; offline it returns at
			// once.
			latch.await(100, TimeUnit.SECONDS);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	public void loadRules(final Class rcvrClass) {
		if (InternetChecker.getInstance().isNetworkConnected()) {
			es.submit(new Runnable() {

				@Override
				public void run() {
					SFAccessor.getInstance().getValue(
							API_MAP.ITEM.GET_GROUP_TYPE.name());
					SFAccessor.getInstance().getValue(
							API_MAP.ITEM.GET_RULES.name());
					// stays null unless loading failed with an exception
					Event event = null;
					try {
						if (InternetChecker.getInstance()
								.isNetworkConnected()) {

							String groups = WebAccessor.getNewInstance()
									.getService(
											API_MAP.webapiMap
													.get(API_MAP.ITEM.GET_GROUP_TYPE),
											"");

							String response;
							List<String> groupList;

							// An empty group answer is treated like a failed fetch, so the catch
							// block reports FIRST_TIME_INTERNET_REQUIRED.
							if (groups == null || groups.equals("")) {
								throw new Exception();
							}

							groupList = RULE.getGroups(groups);
							List<RULE> lst;

							if (groupList != null) {
								// Makes three calls per group, one for each rule type: contract,
								// exPlant and spot. For example, a group "G1" and a contract
								// string "C" give the key "G1&C". Keys from earlier loads that are
								// not fetched again stay in the map.
								for (String grp : groupList) {
									response = WebAccessor
											.getNewInstance()
											.getService(
													API_MAP.webapiMap
															.get(API_MAP.ITEM.GET_RULES),
													serverSession.LOGGED_IN_USER, grp,
													mContext.getResources()
															.getString(
																	R.string.contract),
													"");

									lst = RULE.getRules(response);

									rule_map.put(grp
											+ "&"
											+ ""
											+ mContext.getResources().getString(
													R.string.contract), lst);

									response = WebAccessor
											.getNewInstance()
											.getService(
													API_MAP.webapiMap
															.get(API_MAP.ITEM.GET_RULES),
													serverSession.LOGGED_IN_USER, grp,
													mContext.getResources()
															.getString(
																	R.string.exPlant),
													"");

									lst = RULE.getRules(response);

									rule_map.put(grp
											+ "&"
											+ ""
											+ mContext.getResources().getString(
													R.string.exPlant), lst);

									response = WebAccessor
											.getNewInstance()
											.getService(
													API_MAP.webapiMap
															.get(API_MAP.ITEM.GET_RULES),
													serverSession.LOGGED_IN_USER, grp,
													mContext.getResources()
															.getString(
																	R.string.spot),
													"");

									lst = RULE.getRules(response);

									rule_map.put(grp
											+ "&"
											+ ""
											+ mContext.getResources().getString(
													R.string.spot), lst);
								}
							}

						} else {
							throw new Exception();
						}

					} catch (Exception e) {
						// Both branches fire FIRST_TIME_INTERNET_REQUIRED. They differ only in
						// whether the stack trace is printed.
						if ((SFAccessor.getInstance()
								.getValue(
										API_MAP.ITEM.GET_GROUP_TYPE.name())
								.equals(""))
								|| (SFAccessor.getInstance()
										.getValue(
												API_MAP.ITEM.GET_RULES.name())
										.equals(""))) {
							event = new Event(
									Event.TYPE.FIRST_TIME_INTERNET_REQUIRED,
									rcvrClass, true);
						} else {
							e.printStackTrace();
							event = new Event(
									Event.TYPE.FIRST_TIME_INTERNET_REQUIRED,
									rcvrClass, true);
						}
					} finally {
						// event is null only after a clean run. The outcome then depends on
						// whether any rule list reached the map.
						if (event == null) {
							if (rule_map != null && rule_map.size() > 0) {
								event = new Event(Event.TYPE.RULES_LOADED,
										rcvrClass, true);
								try {
									// Serialized so that an offline start can rebuild the map from
									// RULE_MAP.
									String rlstr = Utils.toString(rule_map);
									SFAccessor.getInstance().putValue("RULE_MAP",
											rlstr);
								} catch (IOException e) {
									e.printStackTrace();
								}
							} else {
								event = new Event(Event.TYPE.RULES_LOAD_ERROR,
										rcvrClass, true);
							}
						}
						communicator.fireEvent(event);
					}
				}

			});

		} else {
			// The offline path runs on the caller's thread and fires no event. The map is restored
			// from the last saved serialization if there is one.
			String rlstr = SFAccessor.getInstance().getValue("RULE_MAP");
			if (!rlstr.equals(""))
				try {
					rule_map.putAll((ConcurrentHashMap<String, List<RULE>>) Utils
							.fromString(rlstr));
				} catch (IOException e1) {
					e1.printStackTrace();
				} catch (ClassNotFoundException e1) {
					e1.printStackTrace();
				}
		}

	}

	public boolean submitWorkFlow(final Class rcvrClass,
			final String workFlowId, final String user,
			final String vechicleID, final String plant, final String ruleList,
			final String vehicleType) throws JSONException {
		System.out.println("RULES:" + ruleList);
		boolean deliver = false;

		String latitude = "";
		String longitude = "";
		// The location is read on the caller's thread. If permission is denied or no fix exists,
		// latitude and longitude are sent as empty strings.
		final Location location = getLastBestLocation();
		if (location != null) {
			longitude = String.valueOf(location.getLongitude());
			latitude = String.valueOf(location.getLatitude());
		}
		if (InternetChecker.getInstance().isNetworkConnected()) {
			// true means only that the send was handed to the pool. The actual result comes later
			// as WORKFLOW_CREATED or WORKFLOW_CREATION_FAILED.
			deliver = true;
			final String finalLatitude = latitude;
			final String finalLongitude = longitude;
			es.submit(new Runnable() {

				@Override
				public void run() {
					try {
						createWorkFlow(rcvrClass, workFlowId, user,
								vechicleID, plant, ruleList, finalLatitude, finalLongitude,
								vehicleType);
					} catch (JSONException e) {
						e.printStackTrace();
					}

				}
			});
		} else {
			// Offline submissions are queued with the coordinates taken now, not at send time.
			// checkForUpload replays them later.
			putToOffLineWorkflow(rcvrClass, workFlowId, user, vechicleID,
					plant, ruleList, latitude, longitude, vehicleType);
			deliver = false;
		}
		return deliver;
	}

	/**
	 * Reloads the queue from preferences, takes the head and saves the rest before returning.
	 * checkForUpload puts the entry back if its upload fails. The queues lock the DataStore,
	 * since their array fields are replaced on each reload.
	 */
	private JSONObject getTopMostWorkFlow() {
		getOffLineWorkFlows();
		// An empty queue returns null without rewriting the preference.
		if (offlineWorkFlowArray.size() == 0)
			return null;

		synchronized (this) {
			JSONObject jo = (JSONObject) offlineWorkFlowArray.remove(0);
			SFAccessor.getInstance().putValue("WORKFLOW_QUEUE",
					offlineWorkFlowArray.toJSONString());

			return jo;
		}

	}

	private JSONArray getOffLineWorkFlows() {
		synchronized (this) {
			try {
				String queueString = SFAccessor.getInstance().getValue(
						"WORKFLOW_QUEUE");

				JSONParser parser = new JSONParser();
				// The parsed queue replaces the field. If the parse fails, for example because
				// nothing is stored yet, the previous array is kept.
				offlineWorkFlowArray = (JSONArray) parser.parse(queueString);

			} catch (Exception e) {

			}
			return offlineWorkFlowArray;
		}
	}

	public void putToOffLineWorkflow(final Class receiver,
			final String workFlowId, final String userName,
			final String vechicleId, final String plant, final String ruleList,
			final String latitude, final String longitude,
			final String vehicleType) throws JSONException {
		synchronized (this) {

			// Reloads from preferences before appending, so entries that the retry task removed or
			// put back in the meantime are not overwritten.
			offlineWorkFlowArray = getOffLineWorkFlows();

			JSONObject jo = new JSONObject();
			// the name: a Class would be written unquoted, and the stored queue could not be read
			jo.put("RCVR_CLASS", receiver.getName());
			// These keys must match the ones checkForUpload reads back. A missing key would throw
			// a NullPointerException on toString there.
			jo.put("WORKFLOW_ID", workFlowId);
			jo.put("USER_NAME", userName);
			jo.put("VEHICLE_ID", vechicleId);
			jo.put("GROUP", plant);
			jo.put("RULES", ruleList);
			jo.put("LATITUDE", latitude);
			jo.put("LONGITUDE", longitude);
			jo.put("VEHICLE_TYPE", vehicleType);
			offlineWorkFlowArray.add(jo);

			SFAccessor.getInstance().applyValue("WORKFLOW_QUEUE",
					offlineWorkFlowArray.toJSONString());

		}
	}

	public boolean createWorkFlow(Class c, String workFlowId, String user,
			String vechicleID, String plant, String ruleList, String latitude,
			String longitude, String vehicleType) throws JSONException {
		// Runs on the caller's thread. Success carries the raw response and the vehicle id; no
		// answer or any exception reports WORKFLOW_CREATION_FAILED. Returns whether it was sent.
		Event event = new Event(Event.TYPE.TODAYS_REPORT, c, true,
				(Object) null);
		try {

			String res = WebAccessor.getNewInstance().getService(
					API_MAP.webapiMap.get(API_MAP.ITEM.CREATE_WORKFLOW),
					workFlowId, user, vechicleID, plant, ruleList, latitude,
					longitude, vehicleType);
			// An empty reply is turned into an exception, so it takes the same failure path as a
			// network error.
			if (res.equals(""))
				throw new IOException("no answer from the server");

			System.out.println(res);
			event = new Event(Event.TYPE.WORKFLOW_CREATED, c, true, res,
					vechicleID);
		} catch (Exception e) {
			event = new Event(Event.TYPE.WORKFLOW_CREATION_FAILED, c, true);
		} finally {
			communicator.fireEvent(event);
		}
		return event.typeOfEvent == Event.TYPE.WORKFLOW_CREATED;
	}

	public synchronized void uploadImage(final String fileName,
			final String completeFileName, final String user) {
		if (InternetChecker.getInstance().isNetworkConnected()) {

			// The synchronized modifier covers only this hand-off. The upload itself runs later on
			// the single image thread.
			imageExecutor.submit(new Runnable() {

				@Override
				public void run() {

					String res = "";
					try {
						res = WebAccessor
								.getNewInstance()
								.uploadImageService(
										mVolleyRequestQueue,
										API_MAP.webapiMap
												.get(API_MAP.ITEM.UPLOAD_IMAGE),
										completeFileName, user);
					} catch (Exception e1) {
						e1.printStackTrace();
					}

					System.out.println("Image Upload : " + res);

					// Done if the reply contains "400", or if it contains "success" and the server
					// confirms the file by name. Anything else falls through to the error report
					// and the re-queue.
					if ((res != null
							&& res.contains("success")
							|| res.contains("400"))
							&& (checkConfirmationForImage(fileName)
							|| res.contains("400"))) {
						return;
					}
					if (res != null
							&& res.contains(
									"[ERROR_ON_IMAGE_UPLOAD]")) {
						final String finalString = res;

						// Sent from a new thread, because uploadError can block for up to 100 s
						// and would otherwise hold up the image thread.
						new Thread(new Runnable() {

							@Override
							public void run() {
								uploadError("[Version : "
										+ ACCOUNT.version + "]"
										+ finalString);
							}
						}).start();

					}
					try {
						// Re-queued at the tail. A failed image therefore goes behind the others
						// already waiting, while a failed workflow goes back to the head of its
						// queue.
						putToOffLineImage(fileName, completeFileName);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			});
		} else {
			try {
				putToOffLineImage(fileName, completeFileName);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

	}

	private boolean checkConfirmationForImage(String imageName) {

		String response = WebAccessor.getNewInstance().getService(
				API_MAP.webapiMap.get(API_MAP.ITEM.CONFIRM_UPLOAD_IMAGE),
				imageName);
		JSONParser parser = new JSONParser();

		try {
			JSONObject jsonObject = (JSONObject) parser.parse(response);

			// Confirmed only when "Status" equals "success". A null reply object or a missing
			// status counts as not confirmed.
			if (jsonObject == null || jsonObject.get("Status") == null)
				return false;
			else
				return jsonObject.get("Status").equals("success");
		} catch (ParseException e) {
			e.printStackTrace();
			return true;
		}
	}

	private JSONObject getTopMostImage() {
		getOffLineImages();
		if (offLineImageArray.size() == 0)
			return null;

		synchronized (this) {
			try {
				// A failure while removing or saving is logged and yields null, so this retry run
				// uploads no image.
				JSONObject jo = (JSONObject) offLineImageArray.remove(0);

				SFAccessor.getInstance().applyValue(
						"WORKFLOW_QUEUE_IMAGE",
						offLineImageArray.toJSONString());

				return jo;
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}

		}

	}

	private JSONArray getOffLineImages() {
		synchronized (this) {
			try {
				String queueString = SFAccessor.getInstance().getValue(
						"WORKFLOW_QUEUE_IMAGE");
				JSONParser parser = new JSONParser();
				offLineImageArray = (JSONArray) parser.parse(queueString);

			} catch (Exception e) {

			}
			return offLineImageArray;
		}
	}

	public void putToOffLineImage(String fileName, String completeFileName)
			throws JSONException {
		synchronized (this) {
			offLineImageArray = getOffLineImages();

			JSONObject jo = new JSONObject();
			jo.put("FILE_NAME", fileName);
			jo.put("COMPLETE_FILE_NAME", completeFileName);
			// The entry records the session's user at queue time, not the user that was passed to
			// uploadImage.
			jo.put("USER_NAME", serverSession.LOGGED_IN_USER);

			offLineImageArray.add(jo);

			SFAccessor.getInstance().applyValue(
					"WORKFLOW_QUEUE_IMAGE",
					offLineImageArray.toJSONString());
		}
	}

	public ImageLoader getImageLoader() {

		// Each call builds a new loader with its own cache. Bitmaps are therefore shared only by
		// callers that keep the same loader. The cache holds at most ten bitmaps, counted by
		// entry.
		mImageLoader = new ImageLoader(mVolleyRequestQueue,
				new ImageLoader.ImageCache() {
					private final LruCache<String, Bitmap> mCache = new LruCache<String, Bitmap>(
							10);

					@Override
					public void putBitmap(String url, Bitmap bitmap) {
						mCache.put(url, bitmap);
					}

					@Override
					public Bitmap getBitmap(String url) {
						return mCache.get(url);
					}
				});

		return this.mImageLoader;

	}

	private void checkForUpload() {
		if (!InternetChecker.getInstance().isNetworkConnected())
			return;

		// Runs on the scheduler thread, so the web call made by createWorkFlow blocks only that
		// thread.
		JSONObject jo = getTopMostWorkFlow();

		if (jo != null)
			try {
				// Replayed entries are always reported to MainActivity, whatever receiver was
				// stored with them. One that could not be sent goes back to the head of the
				// queue for the next tick.
				if (!createWorkFlow(MainActivity.class, jo.get("WORKFLOW_ID")
						.toString(), jo.get("USER_NAME").toString(),
						jo.get("VEHICLE_ID").toString(), jo.get("GROUP")
								.toString(), jo.get("RULES").toString(),
						jo.get("LATITUDE").toString(), jo.get("LONGITUDE")
								.toString(), jo.get("VEHICLE_TYPE").toString()))
					synchronized (this) {
						// Reloads the queue before putting the entry back at index 0, so entries
						// added meanwhile by putToOffLineWorkflow are kept behind it.
						getOffLineWorkFlows().add(0, jo);
						SFAccessor.getInstance().putValue("WORKFLOW_QUEUE",
								offlineWorkFlowArray.toJSONString());
					}
			} catch (JSONException e) {
				e.printStackTrace();
			}
	}

	private void checkForImageUpload() {
		if (!InternetChecker.getInstance().isNetworkConnected())
			return;

		// The image is removed from the queue before the upload is tried. uploadImage puts it back
		// if the upload fails.
		JSONObject jo = getTopMostImage();

		if (jo != null)
			try {
				uploadImage(jo.get("FILE_NAME").toString(), jo
						.get("COMPLETE_FILE_NAME").toString(), jo.get(
						"USER_NAME").toString());
			} catch (Exception e) {
				e.printStackTrace();
			}
	}

	private Location getLastBestLocation() {
		LocationManager mLocationManager = (LocationManager) mContext
				.getSystemService(Context.LOCATION_SERVICE);
		// Returns null only when both fine and coarse location are denied. One granted permission
		// is enough to go on.
		if (ActivityCompat.checkSelfPermission(mContext,
				Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
				&& ActivityCompat.checkSelfPermission(mContext,
						Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
			return null;
		}
		Location locationGPS = mLocationManager
				.getLastKnownLocation(LocationManager.GPS_PROVIDER);
		Location locationNet = mLocationManager
				.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);

		long GPSLocationTime = 0;
		if (null != locationGPS) {
			GPSLocationTime = locationGPS.getTime();
		}

		long NetLocationTime = 0;

		if (null != locationNet) {
			NetLocationTime = locationNet.getTime();
		}

		// The GPS fix wins only when it is strictly newer. For example, GPS time 5000 against
		// network time 3000 returns GPS. Equal times, or a missing GPS fix (time 0), return the
		// network fix, which is null when neither provider has one.
		if (0 < GPSLocationTime - NetLocationTime) {
			return locationGPS;
		} else {
			return locationNet;
		}
	}

}
