/*
 * Builds signed HTTP requests for the fitness back end's v1 and v2 APIs from one
 * ConnectionSettings object, which is the only state the helper holds. Every make, join, leave,
 * confirm and refuse method follows one order: create a RequestTask, pass it through
 * addDeviceHeaders, add a signature header, add the API key header, optionally add gym and client
 * headers and post fields, then call execute on the built URL. The signature is an MD5 of the key,
 * the API method with its arguments, and the private key, so it must match the path and arguments
 * the URL carries. prepareDefaultConnection applies the same headers to a raw HttpURLConnection
 * instead.
 */
package com.priroria.framework.helpers;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;
import android.util.Log;
import android.util.Pair;

import com.priroria.framework.ConnectionSettings;
import com.priroria.framework.Core;
import com.priroria.framework.GenericActivity;
import com.priroria.framework.forms.FacebookLoginForm;
import com.priroria.framework.forms.LoginForm;
import com.priroria.framework.forms.RegistrationForm;
import com.priroria.framework.interfaces.ApiResponse;
import com.priroria.framework.interfaces.IApplication;
import com.priroria.framework.models.Training;
import com.priroria.framework.models.User;
import com.priroria.framework.tasks.RequestTask;
import com.priroria.framework.tasks.RequestTask.Method;

import java.net.HttpURLConnection;
import java.net.ProtocolException;

public class ApiConnectionHelper {
	/**
	 * One API method name used for both the signature text and the URL path in refuseReplacement,
	 * so the two cannot drift apart.
	 */
	private String refuseReplacement = "training.refuse-replacement";
	
	/**
	 * Supplies every header name, key, client id, private key and base URL that the request
	 * builders use; it is set only by the public constructor.
	 */
	private ConnectionSettings settings;

	/**
	 * The no-argument constructor is private, so every instance is created with a
	 * ConnectionSettings object.
	 */
	@SuppressWarnings("unused")
	private ApiConnectionHelper() {}; //forbiden
	
	public ApiConnectionHelper(ConnectionSettings settings) {
		this.settings = settings;
	}
	
	 public ConnectionSettings getSettings() {
		return this.settings;
	}
	 
	/**
	 * Returns the client header name as first and the client id as second, so a caller can add
	 * them as one header, as makeCheckVersionRequest does.
	 */
	public Pair<String,String> getClientIdentification()
	{
		return new Pair<String, String>(this.settings.X_CLIENT,this.settings.X_CLIENT_ID);
	}
	 
	public String getPrivateKey()
	{
		return this.settings.PRIVATE_KEY;
	}
	
	public String getXHeader()
	{
		return this.settings.X_KEY_HEADER_VALUE;
	}
	
	/**
	 * Starts a user.info request and does not return the task, so the caller cannot hold a handle
	 * to it. The result reaches the activity only through whatever RequestTask does with its
	 * context.
	 */
	public void makeCreditsRequest(GenericActivity context) {
		RequestTask requestTask = new RequestTask(context);
		
		// addDeviceHeaders returns the task it was given, so this reassignment keeps the same
		// object. Device headers go on first in every builder.
		requestTask = addDeviceHeaders(requestTask, context);
				
		// The stored user token appears three times in each request: inside the signature, as a
		// post field and as the last path segment.
		String token = User.getUserToken(context.getSettings());
		
		// signature: md5 of "<key>:<method>,<arguments>:<private key>"
		requestTask.addHeader(this.settings.X_SIGNATURE_HEADER, Hash.md5(this.settings.X_KEY_HEADER_VALUE + ":user.info," + token + ":"+this.settings.PRIVATE_KEY));
		requestTask.addPost("token", token);
		requestTask.addPost("gym", context.getSettings().getValue("selected_gym_index"));
		requestTask.addHeader(this.settings.X_KEY_HEADER, this.settings.X_KEY_HEADER_VALUE);
		requestTask.execute(this.settings.API_URL_V1 + "/user.info/" + token + "/");
	}

	/**
	 * The signature names trainings.list, while the request name is training.list. Only the signed
	 * text has to match what the server expects for the URL path.
	 */
	public RequestTask makeTrainingsRequest(GenericActivity context) {
		RequestTask trainingsRequest = new RequestTask(context);
		
		trainingsRequest = addDeviceHeaders(trainingsRequest, context);
		
		// Only this builder sets a request name, which RequestTask can use to tell this response
		// apart from others sent through the same activity.
		trainingsRequest.addRequestName("training.list");
		
		String token = User.getUserToken(context.getSettings());
		trainingsRequest.addHeader(this.settings.X_SIGNATURE_HEADER, Hash.md5(this.settings.X_KEY_HEADER_VALUE + ":trainings.list," + token + ":"+this.settings.PRIVATE_KEY));
		trainingsRequest.addHeader(this.settings.X_KEY_HEADER, this.settings.X_KEY_HEADER_VALUE);
		trainingsRequest.addHeader(this.settings.X_GYM, context.getSettings().getValue("selected_gym_index"));
		trainingsRequest.addPost("token", token);
		trainingsRequest.addPost("gym", context.getSettings().getValue("selected_gym_index"));
		
		trainingsRequest.execute(this.settings.API_URL_V1 + "/trainings.list/" + token + "/");
		
		return trainingsRequest;
	}
	
	/**
	 * Uses the same user.info endpoint and the same signature as makeCreditsRequest. It differs
	 * only in the extra get_normal post field and in returning the task.
	 */
	public RequestTask makeCardsRequest(GenericActivity context) {
		RequestTask cardInfoRequest = new RequestTask(context);
		
		cardInfoRequest = addDeviceHeaders(cardInfoRequest, context);
				
		String token = User.getUserToken(context.getSettings());
		
		cardInfoRequest.addHeader(this.settings.X_SIGNATURE_HEADER, Hash.md5(this.settings.X_KEY_HEADER_VALUE + ":user.info," + token + ":"+this.settings.PRIVATE_KEY));
		cardInfoRequest.addPost("token", token);
		cardInfoRequest.addPost("gym", context.getSettings().getValue("selected_gym_index"));
		cardInfoRequest.addPost("get_normal", "TRUE");
		cardInfoRequest.addHeader(this.settings.X_KEY_HEADER, this.settings.X_KEY_HEADER_VALUE);
		cardInfoRequest.execute(this.settings.API_URL_V1 + "/user.info/" + token + "/");
		
		return cardInfoRequest;
	}

	/**
	 * For calls tied to a training, the training id is put before the token in both the signed
	 * argument list and the URL. For example, with id 42 and token T the signature covers
	 * "training.details,42,T" and the path ends in /training.details/42/T/.
	 */
	public RequestTask makeTrainingRequest(GenericActivity context, Training training) {
		RequestTask trainingInfoRequest = new RequestTask(context);
		
		trainingInfoRequest = addDeviceHeaders(trainingInfoRequest, context);
		
		String token = User.getUserToken(context.getSettings());
		
		trainingInfoRequest.addHeader(this.settings.X_SIGNATURE_HEADER, Hash.md5(this.settings.X_KEY_HEADER_VALUE + ":training.details," + training.getId() + "," + token + ":"+this.settings.PRIVATE_KEY));
		trainingInfoRequest.addHeader(this.settings.X_KEY_HEADER, this.settings.X_KEY_HEADER_VALUE);
		trainingInfoRequest.addHeader(this.settings.X_GYM, context.getSettings().getValue("selected_gym_index"));
		trainingInfoRequest.addPost("token", token);
		trainingInfoRequest.addPost("gym", context.getSettings().getValue("selected_gym_index"));
		
		trainingInfoRequest.execute(this.settings.API_URL_V1 + "/training.details/" + training.getId() + "/" + token +"/");
		
		return trainingInfoRequest;
	
	}
	
	/**
	 * Posts the training's note with the join, and also asks for a replacement spot when the class
	 * has no room.
	 */
	public RequestTask joinTraining(GenericActivity context, Training training) {
		RequestTask joinLeaveReqeust = new RequestTask(context);
		
		joinLeaveReqeust = addDeviceHeaders(joinLeaveReqeust, context);
		
		String token = User.getUserToken(context.getSettings());
		
		joinLeaveReqeust.addHeader(this.settings.X_SIGNATURE_HEADER, Hash.md5(this.settings.X_KEY_HEADER_VALUE + ":training.join," + training.getId() + "," + token + ":"+this.settings.PRIVATE_KEY));
		joinLeaveReqeust.addHeader(this.settings.X_KEY_HEADER, this.settings.X_KEY_HEADER_VALUE);
		joinLeaveReqeust.addHeader(this.settings.X_GYM, context.getSettings().getValue("selected_gym_index"));
		joinLeaveReqeust.addPost("token", token);
		joinLeaveReqeust.addPost("note", training.getNote());
		joinLeaveReqeust.addPost("gym", context.getSettings().getValue("selected_gym_index"));
		
		// The replacement flag is sent only when the training is full and still has at least one
		// free replacement. A full training with 0 free replacements is sent as a plain join, and
		// a training that is not full never gets the flag.
		if(training.isFull()) {
			if(training.getFreeReplacements()>0) {
				joinLeaveReqeust.addPost("replacement", "true");
			}
		}
		
		joinLeaveReqeust.execute(this.settings.API_URL_V1 + "/training.join/" + training.getId() + "/" + token +"/");
		
		return joinLeaveReqeust;
	
	}
	
	/**
	 * Signed and posted like joinTraining, including the note, but it never sends the replacement
	 * flag.
	 */
	public RequestTask confirmReplacement(GenericActivity context, Training training) {
		RequestTask requestTask = new RequestTask(context);
		
		requestTask = addDeviceHeaders(requestTask, context);
		
		String token = User.getUserToken(context.getSettings());
		
		requestTask.addHeader(this.settings.X_SIGNATURE_HEADER, Hash.md5(this.settings.X_KEY_HEADER_VALUE + ":training.confirm-replacement," + training.getId() + "," + token + ":"+this.settings.PRIVATE_KEY));
		requestTask.addHeader(this.settings.X_KEY_HEADER, this.settings.X_KEY_HEADER_VALUE);
		requestTask.addHeader(this.settings.X_GYM, context.getSettings().getValue("selected_gym_index"));
		requestTask.addPost("token", token);
		requestTask.addPost("note", training.getNote());
		requestTask.addPost("gym", context.getSettings().getValue("selected_gym_index"));
		
		requestTask.execute(this.settings.API_URL_V1 + "/training.confirm-replacement/" + training.getId() + "/" + token +"/");
		
		return requestTask;
	
	}

	/**
	 * The signed method name comes from the refuseReplacement field rather than a literal, and no
	 * note is posted.
	 */
	public RequestTask refuseReplacement(GenericActivity context, Training training) {
		RequestTask requestTask = new RequestTask(context);
		
		requestTask = addDeviceHeaders(requestTask, context);
		
		String token = User.getUserToken(context.getSettings());
		
		requestTask.addHeader(this.settings.X_SIGNATURE_HEADER, Hash.md5(this.settings.X_KEY_HEADER_VALUE + ":"+this.refuseReplacement+"," + training.getId() + "," + token + ":"+this.settings.PRIVATE_KEY));
		requestTask.addHeader(this.settings.X_KEY_HEADER, this.settings.X_KEY_HEADER_VALUE);
		requestTask.addHeader(this.settings.X_GYM, context.getSettings().getValue("selected_gym_index"));
		requestTask.addPost("token", token);
		requestTask.addPost("gym", context.getSettings().getValue("selected_gym_index"));
		
		requestTask.execute(this.settings.API_URL_V1 + "/" + this.refuseReplacement + "/" + training.getId() + "/" + token +"/");
		
		return requestTask;
	
	}

	/**
	 * Fills an already created connection with the same signature, key, gym and client headers,
	 * then selects GET. The caller computes the signature and opens the connection, so the signed
	 * text must match the URL this connection was made for.
	 */
	public HttpURLConnection prepareDefaultConnection(HttpURLConnection connection, String signature, String gymId) throws ProtocolException
	{
		connection.setRequestProperty(this.settings.X_SIGNATURE_HEADER, signature);
		connection.setRequestProperty(this.settings.X_KEY_HEADER, this.settings.X_KEY_HEADER_VALUE);
		connection.setRequestProperty(this.settings.X_GYM, gymId);
		connection.setRequestProperty(this.settings.X_CLIENT, this.settings.X_CLIENT_ID);
		
		connection.setRequestMethod("GET");
		// setFollowRedirects is static on HttpURLConnection, so it changes the redirect default
		// for connections created afterwards across the whole process, not just this one.
		HttpURLConnection.setFollowRedirects(true);
		
		return connection;
	}

	/**
	 * Same signature layout as joinTraining with training.leave, but no note and no replacement
	 * field are posted.
	 */
	public RequestTask leaveTraining(GenericActivity context, Training training) {
		RequestTask joinLeaveReqeust = new RequestTask(context);
		
		joinLeaveReqeust = addDeviceHeaders(joinLeaveReqeust, context);
		
		String token = User.getUserToken(context.getSettings());
		
		joinLeaveReqeust.addHeader(this.settings.X_SIGNATURE_HEADER, Hash.md5(this.settings.X_KEY_HEADER_VALUE + ":training.leave," + training.getId() + "," + token + ":"+this.settings.PRIVATE_KEY));
		joinLeaveReqeust.addHeader(this.settings.X_KEY_HEADER, this.settings.X_KEY_HEADER_VALUE);
		joinLeaveReqeust.addHeader(this.settings.X_GYM, context.getSettings().getValue("selected_gym_index"));
		joinLeaveReqeust.addPost("token", token);
		joinLeaveReqeust.addPost("gym", context.getSettings().getValue("selected_gym_index"));
		joinLeaveReqeust.execute(this.settings.API_URL_V1 + "/training.leave/" + training.getId() + "/" + token +"/");
		
		return joinLeaveReqeust;
	}

	/**
	 * Registration happens before a token exists, so the signature covers only the method name,
	 * with no arguments. The email is sent both as username and as email.
	 */
	public RequestTask makeRegistrationRequest(GenericActivity context, RegistrationForm form) {
		RequestTask requestTask = new RequestTask(context);
		
		requestTask = addDeviceHeaders(requestTask, context);
		
		requestTask.addHeader(this.settings.X_SIGNATURE_HEADER, Hash.md5(this.settings.X_KEY_HEADER_VALUE + ":user.register:" + this.settings.PRIVATE_KEY));
		requestTask.addHeader(this.settings.X_KEY_HEADER, this.settings.X_KEY_HEADER_VALUE);
		requestTask.addPost("username", form.getEmail());
		// The password is SHA-1 hashed on the device and only the hash is posted. makeLoginRequest
		// hashes the same way, so both send the same value for one password.
		requestTask.addPost("password", Hash.sha1(form.getPassword()));
		requestTask.addPost("name", form.getFirstName());
		requestTask.addPost("surname", form.getLastName());
		requestTask.addPost("email", form.getEmail());
		requestTask.addPost("telephone", form.getTelephone());
		
		requestTask.execute(this.settings.API_URL_V1 + "/user.register/");
		
		return requestTask;
	}

	/**
	 * The signature covers only the token, not the exercise, so changing the exercise does not
	 * change the signature.
	 */
	public RequestTask makeStrengthHistoryRequest(GenericActivity context, String exercise) {
		RequestTask requestTask = new RequestTask(context);
		
		requestTask = addDeviceHeaders(requestTask, context);
		
		String token = User.getUserToken(context.getSettings());
		requestTask.addHeader(this.settings.X_SIGNATURE_HEADER, Hash.md5(this.settings.X_KEY_HEADER_VALUE + ":user.exercise_history," + token + ":"+this.settings.PRIVATE_KEY));
		requestTask.addHeader(this.settings.X_KEY_HEADER, this.settings.X_KEY_HEADER_VALUE);
		requestTask.addPost("gym", context.getSettings().getValue("selected_gym_index"));
		requestTask.addPost("token", token);
		// String.valueOf turns a null exercise into the four-letter text "null" rather than
		// leaving the field empty.
		requestTask.addPost("exercise", String.valueOf(exercise));
		
		// These two strength builders set POST on purpose. Builders that never call setMethod use
		// whatever method RequestTask defaults to.
		requestTask.setMethod(Method.POST);
		
		requestTask.execute(this.settings.API_URL_V1 + "/user.exercise_history/" + token + "/");
		
		return requestTask;
	}
	
	/**
	 * Sends the caller's exercise text unchanged as the data field to add_exercise_record. Its
	 * shape is whatever the caller has already serialized.
	 */
	public RequestTask makeStrengthDetailRequest(GenericActivity context, String exercise) {
		RequestTask requestTask = new RequestTask(context);
		
		requestTask = addDeviceHeaders(requestTask, context);
		
		String token = User.getUserToken(context.getSettings());
		requestTask.addHeader(this.settings.X_SIGNATURE_HEADER, Hash.md5(this.settings.X_KEY_HEADER_VALUE + ":user.add_exercise_record," + token + ":"+this.settings.PRIVATE_KEY));
		requestTask.addHeader(this.settings.X_KEY_HEADER, this.settings.X_KEY_HEADER_VALUE);
		requestTask.addPost("gym", context.getSettings().getValue("selected_gym_index"));
		requestTask.addPost("token", token);
		requestTask.addPost("data", exercise);
		
		requestTask.setMethod(Method.POST);
		
		requestTask.execute(this.settings.API_URL_V1 + "/user.add_exercise_record/" + token + "/");
		
		return requestTask;
	}
	
	public RequestTask makeLoginRequest(GenericActivity context, LoginForm form) {
		RequestTask requestTask = new RequestTask(context);
		
		requestTask = addDeviceHeaders(requestTask, context);
		
		// Before login there is no token, so the username is the signed argument and the last path
		// segment.
		requestTask.addHeader(this.settings.X_SIGNATURE_HEADER, Hash.md5(this.settings.X_KEY_HEADER_VALUE + ":user.login," + form.getName() + ":"+this.settings.PRIVATE_KEY));
		requestTask.addHeader(this.settings.X_KEY_HEADER, this.settings.X_KEY_HEADER_VALUE);
		requestTask.addPost("username", form.getName());
		requestTask.addPost("password", Hash.sha1(form.getPassword()));
		
		requestTask.execute(this.settings.API_URL_V1 + "/user.login/" + form.getName() + "/");
		// The logged URL contains the username, and it is written only when Core.DEBUG is on.
		if(Core.DEBUG) {
			Log.d("FITNESS.EXAMPLE", this.settings.API_URL_V1 + "/user.login/" + form.getName() + "/");
		}
		return requestTask;
	}
	
	public RequestTask makeFacebookLoginRequest(GenericActivity context, FacebookLoginForm form) {
		RequestTask requestTask = new RequestTask(context);
		
		requestTask = addDeviceHeaders(requestTask, context);
		
		// Facebook login signs "user.login,facebook," plus the Facebook user id, which matches the
		// two extra path segments in the URL below.
		requestTask.addHeader(this.settings.X_SIGNATURE_HEADER, Hash.md5(this.settings.X_KEY_HEADER_VALUE + ":user.login,facebook," + form.getUserId() + ":"+this.settings.PRIVATE_KEY));
		requestTask.addHeader(this.settings.X_KEY_HEADER, this.settings.X_KEY_HEADER_VALUE);
		requestTask.addPost("name", form.getFirstName());
		requestTask.addPost("surname", form.getLastName());
		requestTask.addPost("email", form.getEmail());
		requestTask.addPost("username", form.getUserId());
		requestTask.addPost("access_token", form.getAccessToken());
		
		requestTask.execute(this.settings.API_URL_V1 + "/user.login/facebook/" + form.getUserId() + "/");
		
		return requestTask;
	}

	/**
	 * v2 endpoints sign their relative path, here "v2/gyms/", in place of a method and argument
	 * list. The colons around the path are still kept.
	 */
	public RequestTask makeGymsListRequest(GenericActivity context) {
		RequestTask requestTask = new RequestTask(context);
		
		requestTask = addDeviceHeaders(requestTask, context);
		
		requestTask.addHeader(this.settings.X_SIGNATURE_HEADER,Hash.md5(this.settings.X_KEY_HEADER_VALUE + ":v2/gyms/:" + this.settings.PRIVATE_KEY));
		requestTask.addHeader(this.settings.X_KEY_HEADER, this.settings.X_KEY_HEADER_VALUE);
		requestTask.setMethod(Method.GET);
		
		// v2 paths are appended to API_URL_V2 without a leading slash, while v1 paths are appended
		// to API_URL_V1 with one.
		requestTask.execute(this.settings.API_URL_V2 + "gyms/");
		
		return requestTask;
	}

	public RequestTask makeHistoryRequest(GenericActivity context) {
		RequestTask requestTask = new RequestTask(context);
		
		requestTask = addDeviceHeaders(requestTask, context);
		
		String token = User.getUserToken(context.getSettings());
		
		requestTask.addHeader(this.settings.X_SIGNATURE_HEADER, Hash.md5(this.settings.X_KEY_HEADER_VALUE + ":user.history," + token + ":"+this.settings.PRIVATE_KEY));
		requestTask.addHeader(this.settings.X_KEY_HEADER, this.settings.X_KEY_HEADER_VALUE);
		requestTask.addPost("token", token);
		// Here the gym goes out both as the gym header and as a post field, like most token-based
		// calls. Credits, cards, logout and the strength calls post it without the header.
		requestTask.addHeader(this.settings.X_GYM, context.getSettings().getValue("selected_gym_index"));
		requestTask.addPost("gym", context.getSettings().getValue("selected_gym_index"));
		
		requestTask.execute(this.settings.API_URL_V1 + "/user.history/" + token + "/");
		
		return requestTask;
	}
	
	/**
	 * The token is read before the task is built. The same value therefore goes into the
	 * signature, the post body and the URL.
	 */
	public RequestTask makeLogoutRequest(GenericActivity context) {
		String token = User.getUserToken(context.getSettings());
		
		RequestTask requestTask = new RequestTask(context);
		
		requestTask = addDeviceHeaders(requestTask, context);
		
		requestTask.addHeader(this.settings.X_SIGNATURE_HEADER, Hash.md5(this.settings.X_KEY_HEADER_VALUE + ":user.logout,"+ token + ":"+this.settings.PRIVATE_KEY));
		requestTask.addHeader(this.settings.X_KEY_HEADER, this.settings.X_KEY_HEADER_VALUE);
		requestTask.addPost("token", token);
		requestTask.addPost("gym", context.getSettings().getValue("selected_gym_index"));
		
		requestTask.execute(this.settings.API_URL_V1 + "/user.logout/" + token + "/");
		
		return requestTask;
	}

	public RequestTask makeTrainingUsersRequest(GenericActivity context, Training training) {
		RequestTask requestTask = new RequestTask(context);
		
		requestTask = addDeviceHeaders(requestTask, context);
		
		// The signed path includes the training id, so it must be rebuilt exactly as it appears in
		// the URL, for example "v2/training/42/users/" for id 42.
		requestTask.addHeader(this.settings.X_SIGNATURE_HEADER, Hash.md5(this.settings.X_KEY_HEADER_VALUE + ":v2/training/" + training.getId() + "/users/:" + this.settings.PRIVATE_KEY));
		requestTask.addHeader(this.settings.X_KEY_HEADER, this.settings.X_KEY_HEADER_VALUE);
		requestTask.addHeader(this.settings.X_GYM, context.getSettings().getValue("selected_gym_index"));
		
		requestTask.setMethod(Method.GET);
		
		requestTask.execute(this.settings.API_URL_V2 + "training/" + training.getId() + "/users/");
		
		return requestTask;
	}

	/**
	 * Accepts a plain Activity with an explicit callback, so it can run before a GenericActivity
	 * exists. The gym and client identification come from the IApplication, not from this helper
	 * or the activity.
	 */
	public RequestTask makeCheckVersionRequest(Activity context, ApiResponse callback, IApplication application) {
		RequestTask requestTask = new RequestTask(context, callback);
		
		requestTask = addDeviceHeaders(requestTask, context);
		
		requestTask.setMethod(RequestTask.Method.GET);
		
		requestTask.addHeader(this.settings.X_SIGNATURE_HEADER,Hash.md5(this.settings.X_KEY_HEADER_VALUE + ":v2/check_version/:" + this.settings.PRIVATE_KEY));
		requestTask.addHeader(this.settings.X_KEY_HEADER, this.settings.X_KEY_HEADER_VALUE);
		requestTask.addHeader(this.settings.X_GYM, application.getSettings().getValue("selected_gym_index"));
		
		// Among the RequestTask builders only this one adds the client header pair. It takes the
		// pair from the application's connection helper, which may hold different settings from
		// this instance.
		Pair<String,String> information = application.getConnection().getClientIdentification();
		requestTask.addHeader(information.first,information.second);
		
		requestTask.execute(this.settings.API_URL_V2 + "check_version/");
		
		return requestTask;
	}
	
	/**
	 * Signs the bare word settings with no arguments and sends no token, so it works for a user
	 * who is not logged in.
	 */
	public RequestTask makeSettingList(GenericActivity context) {
		RequestTask requestTask = new RequestTask(context);
		
		requestTask = addDeviceHeaders(requestTask, context);
		
		requestTask.addHeader(this.settings.X_SIGNATURE_HEADER,Hash.md5(this.settings.X_KEY_HEADER_VALUE + ":settings:" + this.settings.PRIVATE_KEY));
		requestTask.addHeader(this.settings.X_KEY_HEADER, this.settings.X_KEY_HEADER_VALUE);
		requestTask.addHeader(this.settings.X_GYM, context.getSettings().getValue("selected_gym_index"));
		requestTask.addPost("gym", context.getSettings().getValue("selected_gym_index"));
		
		requestTask.execute(this.settings.API_URL_V1 + "/settings/");
		
		return requestTask;
	}
	
	/**
	 * Adds the per-install device UUID and the device token from default shared preferences as
	 * headers, and the model and OS release as post fields. It returns the same task so callers
	 * can chain it; it must run before execute, which each builder calls itself.
	 */
	public RequestTask addDeviceHeaders(RequestTask requestTask, Context context)
	{
		requestTask.addHeader(this.settings.X_DEVICE_UUID_HEADER, this.settings.X_DEVICE_UUID);
		
		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
		requestTask.addHeader(this.settings.X_DEVICE_TOKEN_HEADER, sharedPreferences.getString("", ""));
		requestTask.addPost("device[model]", "Android");
		requestTask.addPost("device[os_version]", Build.VERSION.RELEASE);
		return requestTask;
	}
}
