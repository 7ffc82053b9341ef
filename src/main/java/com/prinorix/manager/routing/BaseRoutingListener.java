/*
 * Turns each routing callback into a route recorded with the static RoutingManager, then closes
 * the attached activity. A caller first calls attach to register this instance and set the
 * activity, and calls detach to clear both. Most callbacks follow one of three shapes: a named nav
 * route for fixed screens, a route name paired with a string argument, or a route object such as a
 * content entity or a custom wrapper. A group of callbacks records nothing and only finishes the
 * activity. Subclasses can override any single callback and reach the current activity through
 * getActivity.
 */
package com.prinorix.manager.routing;

import android.app.Activity;
import android.net.Uri;

import com.prinorix.app.Common;
import com.prinorix.entity.Audio;
import com.prinorix.entity.Book;
import com.prinorix.entity.CODESContentObject;
import com.prinorix.entity.CODESPlaylist;
import com.prinorix.entity.Collection;
import com.prinorix.entity.Game;
import com.prinorix.entity.RadioStation;
import com.prinorix.entity.Show;
import com.prinorix.entity.UserInfo;
import com.prinorix.entity.Video;
import com.prinorix.entity.social.CODESCategory;
import com.prinorix.entity.social.Comment;
import com.prinorix.entity.social.HashTag;
import com.prinorix.entity.social.Image;
import com.prinorix.entity.social.Link;
import com.prinorix.entity.social.Post;
import com.prinorix.manager.routing.custom.CommentsObject;
import com.prinorix.manager.routing.custom.RePostObject;
import com.prinorix.manager.routing.custom.RecordObject;
import com.prinorix.manager.routing.custom.SpannableObject;

import java8.util.Optional;

/**
 * Base implementation of the {@link OnRoutingListener} interface
 */
public class BaseRoutingListener implements OnRoutingListener  {
	/**
	 * The screen this listener closes after recording a route; it is null before attach and after
	 * detach, and every finish goes through getActivity so a null here just skips the finish.
	 */
	protected Activity activity;


	/**
	 * Sets the activity first and then registers this instance, so any callback RoutingManager
	 * delivers after registration finds the activity already in place.
	 */
	public void attach(Activity activity){
		this.activity = activity;
		RoutingManager.setRoutingListener(this);
	}

	/**
	 * Unregisters by passing null to RoutingManager and then drops the activity reference; any
	 * callback invoked on this object afterwards still records its route but finishes nothing,
	 * since getActivity is then empty.
	 */
	public void detach(){
		RoutingManager.setRoutingListener( null);
		activity = null;
	}

	/**
	 * Wraps the field in an Optional so each callback can call finish with ifPresent instead of
	 * its own null check.
	 */
	protected Optional<? extends Activity> getActivity(){
		return Optional.ofNullable(activity);
	}

	@Override
	public void onRouteToRadio() {
		// Records the fixed navigation name before finishing, so the route is already stored when
		// the activity starts closing; the same two-step pattern repeats for every named screen
		// below.
		RoutingManager.addNavRoute( "tgradio" );
		getActivity().ifPresent(Activity::finish);
	}

	@Override
	public void onRouteToNowPlaying() {
		RoutingManager.addNavRoute( "nowplaying" );
		getActivity().ifPresent(Activity::finish);
	}

	@Override
	public void onRouteToLogin() {
		RoutingManager.addNavRoute( "login" );
		getActivity().ifPresent(Activity::finish);
	}

	@Override
	public void onRouteToLogout() {
		RoutingManager.addNavRoute( "logout" );
		getActivity().ifPresent(Activity::finish);
	}

	@Override
	public void onRouteToRegister() {
		RoutingManager.addNavRoute( "register" );
		getActivity().ifPresent(Activity::finish);
	}

	@Override
	public void onRouteToForgotPassword() {
		RoutingManager.addNavRoute( "forgotpassword" );
		getActivity().ifPresent(Activity::finish);
	}

	@Override
	public void onRouteToParentalControls(){
		RoutingManager.addNavRoute("parentalcontrols");
		getActivity().ifPresent(Activity::finish);
	}

	@Override
	public void onRouteToUpgradeToPremium() {
		RoutingManager.addNavRoute( "upgrade" );
		getActivity().ifPresent(Activity::finish);
	}

	@Override
	public void onRouteToOfflineMode() {
		RoutingManager.addNavRoute( "offline" );
		getActivity().ifPresent(Activity::finish);
	}

	@Override
	public void onRouteToCloseApp() {
		RoutingManager.addNavRoute( "closeapp" );
		getActivity().ifPresent(Activity::finish);
	}

	@Override
	public void onRouteToDownloads() {
		// On TV this callback does nothing at all: no route is added and the activity stays open,
		// unlike every other named screen.
		if(!Common.isTV()) {
			RoutingManager.addNavRoute("downloads");
			getActivity().ifPresent(Activity::finish);
		}
	}

	@Override
	public void onRouteToContactUs() {
		RoutingManager.addNavRoute( "contact" );
		getActivity().ifPresent(Activity::finish);
	}

	@Override
	public void onRouteToPremium() {
		RoutingManager.addNavRoute( "premium" );
		getActivity().ifPresent(Activity::finish);
	}

	@Override
	public void onRouteToRate() {
		RoutingManager.addNavRoute( "rate" );
		getActivity().ifPresent(Activity::finish);
	}

	@Override
	public void onRouteToWebSite() {
		RoutingManager.addNavRoute( "website" );
		getActivity().ifPresent(Activity::finish);
	}

	@Override
	public void onRouteToShareWithFriendDialog() {
		RoutingManager.addNavRoute( "sharewithafriend" );
		getActivity().ifPresent(Activity::finish);
	}

	@Override
	public void onRouteToRecording() {
		RoutingManager.addNavRoute( "record" );
		getActivity().ifPresent(Activity::finish);
	}

	@Override
	public void onRouteToUserSection() {
		// This records "user" as a nav route with no argument, while onRouteToUser records "user"
		// through addRoute together with a location.
		RoutingManager.addNavRoute( "user" );
		getActivity().ifPresent(Activity::finish);
	}

	@Override
	public void onRouteToMenu() {
		RoutingManager.addNavRoute( "tools" );
		getActivity().ifPresent(Activity::finish);
	}

	@Override
	public void onRouteToJump() {
		RoutingManager.addNavRoute( "jump" );
		getActivity().ifPresent(Activity::finish);
	}

	@Override
	public void onRouteToStats() {
		RoutingManager.addNavRoute( "stats" );
		getActivity().ifPresent(Activity::finish);
	}

	@Override
	public void onRouteToNotification() {
		RoutingManager.addNavRoute( "notifications");
		getActivity().ifPresent(Activity::finish);
	}

	@Override
	public void onRouteToLeaderBoard() {
		RoutingManager.addNavRoute( "leaderboard");
		getActivity().ifPresent(Activity::finish);
	}

	@Override
	public void onRouteToSubscriptions(){
		RoutingManager.addNavRoute("subscriptions");
		getActivity().ifPresent(Activity::finish);
	}

	@Override
	public void onRouteToAccount() {
		RoutingManager.addNavRoute( "account");
		getActivity().ifPresent(Activity::finish);
	}

	@Override
	public void onRouteToProfile() {
		RoutingManager.addNavRoute("profile");
		getActivity().ifPresent(Activity::finish);
	}

	@Override
	public void onRouteToCreate() {
		RoutingManager.addNavRoute("create");
		getActivity().ifPresent(Activity::finish);
	}

	@Override
	public void onRouteToWebViewByRoute(String route) {
		// This callback and the other finish-only ones, such as user list, section, search,
		// sharing, web link, url, alert, app and find object, drop their arguments and record no
		// route; a subclass must override them to act on the values.
		getActivity().ifPresent(Activity::finish);
	}

	@Override
	public void onRouteToUserList(String id) {
		getActivity().ifPresent(Activity::finish);
	}

	@Override
	public void onRouteToSection(int sectionIndexInList) {
		getActivity().ifPresent(Activity::finish);
	}

	@Override
	public void onRouteToSection(String name) {
		getActivity().ifPresent(Activity::finish);
	}

	@Override
	public void onRouteToSearchSocialSection() {
		getActivity().ifPresent(Activity::finish);
	}

	@Override
	public void onRouteToSharing(String imageSharing) {
		getActivity().ifPresent(Activity::finish);
	}

	@Override
	public void onRouteToSearch(String query, String filter) {
		getActivity().ifPresent(Activity::finish);
	}

	@Override
	public void onRouteToPost(String id) {
		// Records the route name paired with the given identifier; post, hashtag, category, form,
		// user and the content types below all use this two-argument addRoute form with their own
		// name.
		RoutingManager.addRoute("post", id);
		getActivity().ifPresent(Activity::finish);
	}

	@Override
	public void onRouteToHashTag(String ht) {
		RoutingManager.addRoute( "hashtag", ht );
		getActivity().ifPresent(Activity::finish);
	}

	@Override
	public void onRouteToCategory(String cat){
		RoutingManager.addRoute("category", cat);
		getActivity().ifPresent(Activity::finish);
	}

	@Override
	public void onRouteToForm(String id) {
		RoutingManager.addRoute( "form", id);
		getActivity().ifPresent(Activity::finish);
	}

	@Override
	public void onRouteToUser(String location) {
		RoutingManager.addRoute( "user", location );
		getActivity().ifPresent(Activity::finish);
	}

	@Override
	public void onRouteToWebLink(String link) {
		getActivity().ifPresent(Activity::finish);
	}

	@Override
	public void onRouteToUrl(String url) {
		getActivity().ifPresent(Activity::finish);
	}

	@Override
	public void onRouteToAlert(int alertPosition, String redirect) {
		getActivity().ifPresent(Activity::finish);
	}

	@Override
	public void onRouteToApp(String storeUrl) {
		getActivity().ifPresent(Activity::finish);
	}

	@Override
	public void onRouteToEasterEgg() {
		// The Uri built here carries only the scheme, with no authority, path or query, and is
		// passed to the Uri overload of addRoute.
		RoutingManager.addRoute(new Uri.Builder().scheme("easteregg").build());
		getActivity().ifPresent(Activity::finish);
	}

	@Override
	public void onRouteToBook(String id) {
		RoutingManager.addRoute("book", id);
		getActivity().ifPresent(Activity::finish);
	}

	@Override
	public void onRouteToShow(String id) {
		RoutingManager.addRoute("show", id);
		getActivity().ifPresent(Activity::finish);
	}

	@Override
	public void onRouteToGame(String id) {
		RoutingManager.addRoute("game", id);
		getActivity().ifPresent(Activity::finish);
	}

	@Override
	public void onRouteToCollection(String id) {
		RoutingManager.addRoute("collection", id);
		getActivity().ifPresent(Activity::finish);
	}

	@Override
	public void onRouteToVideo(String id) {
		RoutingManager.addRoute("video", id);
		getActivity().ifPresent(Activity::finish);
	}

	@Override
	public void onRouteFromGlobalSearch(String id) {
		// Uses its own route name for ids that arrive from global search, so this route stays
		// separate from the per-type routes such as video or show.
		RoutingManager.addRoute("tv_global_search", id);
		getActivity().ifPresent(Activity::finish);
	}

	@Override
	public void onRouteToStation(String id) {
		RoutingManager.addRoute("station", id);
		getActivity().ifPresent(Activity::finish);
	}

	@Override
	public void onRouteToPlaylist(String id) {
		RoutingManager.addRoute("playlist", id);
		getActivity().ifPresent(Activity::finish);
	}

	@Override
	public void onRouteToFindObject(String osid) {
		getActivity().ifPresent(Activity::finish);
	}

	/**
	 * Each onRouteToObject overload forwards to saveObjectAndFinish, whose parameter is
	 * CODESContentObject, so every type accepted here must be a subtype of it for the call to
	 * compile.
	 */
	@Override
	public void onRouteToObject(Show show) {
		saveObjectAndFinish(show);
	}

	@Override
	public void onRouteToObject(Collection collection) {
		saveObjectAndFinish(collection);
	}

	@Override
	public void onRouteToObject(CODESPlaylist codesPlaylist) {
		saveObjectAndFinish(codesPlaylist);
	}

	@Override
	public void onRouteToObject(Comment comment) {
		saveObjectAndFinish(comment);
	}

	@Override
	public void onRouteToObject(Link link) {
		saveObjectAndFinish(link);
	}

	@Override
	public void onRouteToObject(Image image) {
		saveObjectAndFinish(image);
	}

	@Override
	public void onRouteToObject(Post post) {
		saveObjectAndFinish(post);
	}

	@Override
	public void onRouteToObject(CODESCategory codesCategory) {
		saveObjectAndFinish(codesCategory);
	}

	@Override
	public void onRouteToObject(HashTag hashTag) {
		saveObjectAndFinish(hashTag);
	}

	@Override
	public void onRouteToObject(RadioStation radioStation) {
		saveObjectAndFinish(radioStation);
	}

	@Override
	public void onRouteToObject(Book book) {
		saveObjectAndFinish(book);
	}

	@Override
	public void onRouteToObject(Game game) {
		saveObjectAndFinish(game);
	}

	@Override
	public void onRouteToObject(Video video) {
		saveObjectAndFinish(video);
	}

	@Override
	public void onRouteToObject(Audio audio) {
		saveObjectAndFinish(audio);
	}

	@Override
	public void onRouteToObject(UserInfo userInfo){
		saveObjectAndFinish(userInfo);
	}

	@Override
	public void onRouteToSpannable(String endpoint, String jsonString) {
		// Wraps the endpoint and raw JSON string in a SpannableObject, and that wrapper is the
		// route that gets stored.
		RoutingManager.addRoute(new SpannableObject(endpoint, jsonString));
		getActivity().ifPresent(Activity::finish);
	}

	@Override
	public void onRouteToComments(Post post){
		// The post is wrapped in CommentsObject so this route stays distinct from
		// onRouteToObject(Post), which stores the bare post.
		RoutingManager.addRoute(new CommentsObject(post));
		getActivity().ifPresent(Activity::finish);
	}

	@Override
	public void onRouteToRePost(Post post) {
		// Uses a RePostObject wrapper for the same post, giving a third kind of route for one
		// Post.
		RoutingManager.addRoute(new RePostObject(post));
		getActivity().ifPresent(Activity::finish);
	}

	@Override
	public void onRouteToRecord(RecordObject recordObj) {
		// The caller builds the RecordObject, and it is stored exactly as passed, without any
		// wrapper.
		RoutingManager.addRoute(recordObj);
		getActivity().ifPresent(Activity::finish);
	}

	/**
	 * Shared path for all the onRouteToObject overloads: it stores the entity itself as the route
	 * and then finishes the activity if one is attached.
	 */
	private void saveObjectAndFinish(CODESContentObject fromObject) {
		RoutingManager.addRoute(fromObject);
		getActivity().ifPresent(Activity::finish);
	}
}
