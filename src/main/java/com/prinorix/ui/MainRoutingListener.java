/*
 * Handles each route the routing manager sends by acting on the main activity, and only when that
 * activity is a CODESMainActivity that is not finishing. Routes that carry an id load the object
 * through the API client and route it again, which lands in one of the onRouteToObject overloads.
 * Routes by name look up sections in ConfigurationManager, and external links open through an
 * ACTION_VIEW intent unless they are switched off. Routes with no screen here go to notAvailable,
 * which only logs.
 */
package com.prinorix.ui;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.prinorix.R;
import com.prinorix.app.App;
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
import com.prinorix.manager.ConfigurationManager;
import com.prinorix.manager.configuration.Section;
import com.prinorix.manager.routing.BaseRoutingListener;
import com.prinorix.manager.routing.RoutingManager;
import com.prinorix.manager.routing.custom.RecordObject;
import com.prinorix.network.ResponseContainer;
import com.prinorix.network.exception.DataRequestException;
import com.prinorix.radio.RadioHolder;
import com.prinorix.tv.TVManager;
import com.prinorix.ui.base.CODESSectionFragment;
import com.prinorix.ui.tools.account.AbstractFormFragment;
import com.prinorix.ui.nowplaying.NowPlayingEpisodeFragment;
import com.prinorix.ui.social.CommentsFragment;
import com.prinorix.ui.social.UserProfileFragment;
import com.prinorix.utils.DialogUtils;
import com.prinorix.utils.SharedPreffUtils;

import java.util.List;

import java8.util.Optional;
import java8.util.function.Consumer;

import timber.log.Timber;

/**
 * Routes inside the main screen: every route acts in place and none finishes the main activity,
 * except closing the app. Routes to screens this build does not have are logged and dropped.
 */
public class MainRoutingListener extends BaseRoutingListener {
    /**
     * Fragment tags that onRouteToOfflineMode and onRouteToDownloads look up to avoid duplicates
     * and to order the two screens.
     */
    static final String OFFLINE_TAG = "offline";
    static final String DOWNLOADS_TAG = "downloads";

    /**
     * Empty when no activity is set, when it is another activity type or when it is finishing,
     * which makes act and routeToObjectWithId do nothing.
     */
    private Optional<CODESMainActivity> main() {
        return Optional.ofNullable(activity)
                .filter(a -> a instanceof CODESMainActivity && !a.isFinishing())
                .map(a -> (CODESMainActivity) a);
    }

    /**
     * Every UI change goes through here, so routes that arrive while the main activity is missing
     * or closing are dropped without error.
     */
    private void act(Consumer<CODESMainActivity> action) {
        main().ifPresent(action);
    }

    /**
     * Logged at warning level only; the user sees nothing.
     */
    private void notAvailable(String route) {
        Timber.w("route not available here: %s", route);
    }

    /**
     * childIndex picks the entry inside the user group; without a configured user section the
     * route is only logged.
     */
    private void openUserSection(int childIndex) {
        ConfigurationManager.getSection("user")
                .ifPresentOrElse(section -> act(a -> a.goToUserGroup(section, childIndex)),
                        () -> notAvailable("user"));
    }

    private void goToSectionNamed(String name) {
        // Any letter case of "user" goes to the user group's first entry instead of a section
        // lookup.
        if ("user".equalsIgnoreCase(name)) {
            openUserSection(0);
            return;
        }
        ConfigurationManager.findSection(name)
                .ifPresentOrElse(section -> act(a -> a.goToSection(section)),
                        () -> Timber.w("no section %s", name));
    }

    /**
     * Loads the object with this id and routes to it.
     */
    private void routeToObjectWithId(String id) {
        // Checked before the request, so no network call is made for an activity that cannot show
        // the result.
        if (!main().isPresent()) {
            return;
        }
        App.graph().apiClient().getObject(id, (ResponseContainer<CODESContentObject> container) -> {
            try {
                // getData throws when the load failed, and then the error is logged and nothing is
                // routed; a loaded object is routed again to the onRouteToObject overload for its
                // type.
                RoutingManager.route(container.getData());
            } catch (DataRequestException e) {
                Timber.e(e, "object %s not loaded", id);
            }
        });
    }

    private void openExternalLink(String link) {
        // An empty link, the app-wide switch or the user's setting for external links stops the
        // route before any intent is made.
        if (TextUtils.isEmpty(link) || Common.IS_DISABLED_ALL_EXTERNAL_LINK || SharedPreffUtils.isDisabledExternalLink()) {
            notAvailable(link);
            return;
        }
        act(a -> {
            try {
                a.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
            } catch (ActivityNotFoundException e) {
                // When no app handles the link, nothing opens and only a warning is logged.
                Timber.w("no app opens %s", link);
            }
        });
    }

    @Override
    public void onRouteToRadio() {
        notAvailable("tgradio");
    }

    @Override
    public void onRouteToNowPlaying() {
        // The now-playing screen opens only while the TV stream manager is the current one.
        if (RadioHolder.getStreamManager() instanceof TVManager) {
            act(a -> a.replaceFragment(NowPlayingEpisodeFragment.newInstance(), true, null));
        } else {
            notAvailable("nowplaying");
        }
    }

    @Override
    public void onRouteToLogin() {
        // Login, account and profile routes all open the same profile screen.
        act(CODESMainActivity::openProfile);
    }

    /**
     * Signs out and starts the app over, like signing in does.
     */
    @Override
    public void onRouteToLogout() {
        act(a -> {
            // Sign-out comes before the splash screen starts, so the app starts again signed out.
            App.getInstance().logout();
            SplashActivity.startSplashActivity(a);
        });
    }

    @Override
    public void onRouteToRegister() {
        openForm("register", false);
    }

    @Override
    public void onRouteToForgotPassword() {
        openForm("forgotpassword", true);
    }

    /**
     * Turns parental controls on or off and tells which.
     */
    @Override
    public void onRouteToParentalControls() {
        act(a -> {
            // Flips the stored setting, on to off or off to on, and the toast names the new value.
            boolean enabled = !SharedPreffUtils.isEnabledParentalControl();
            SharedPreffUtils.setEnabledParentControl(enabled);
            DialogUtils.showLongToast(a, enabled ? R.string.parental_controls_on : R.string.parental_controls_off);
        });
    }

    @Override
    public void onRouteToUpgradeToPremium() {
        notAvailable("upgrade");
    }

    /**
     * The offline screen goes over the sections and their video header with the tag "offline", by
     * which coming back online removes it; an open downloads screen stays in front of it.
     */
    @Override
    public void onRouteToOfflineMode() {
        act(a -> {
            // The tag check keeps a repeated route from adding a second offline screen.
            if (a.getSupportFragmentManager().findFragmentByTag(OFFLINE_TAG) == null) {
                a.getSupportFragmentManager().beginTransaction()
                        .add(R.id.section_content, new OfflineFragment(), OFFLINE_TAG)
                        .commitNowAllowingStateLoss();
            }
            // Moving the downloads view to the top of its parent's children keeps it drawn over
            // the offline screen.
            Optional.ofNullable(a.getSupportFragmentManager().findFragmentByTag(DOWNLOADS_TAG))
                    .map(Fragment::getView).ifPresent(View::bringToFront);
        });
    }

    @Override
    public void onRouteToCloseApp() {
        // The only route here that ends the main activity.
        act(CODESMainActivity::finish);
    }

    /**
     * The downloads section's page over the sections, also while offline.
     */
    @Override
    public void onRouteToDownloads() {
        ConfigurationManager.getSection(DOWNLOADS_TAG).ifPresentOrElse(section -> act(a -> {
            // The tag check keeps a repeated route from stacking a second downloads page.
            if (a.getSupportFragmentManager().findFragmentByTag(DOWNLOADS_TAG) == null) {
                a.show(CODESSectionFragment.newInstance(section), true, DOWNLOADS_TAG);
            }
        }), () -> notAvailable(DOWNLOADS_TAG));
    }

    @Override
    public void onRouteToContactUs() {
        openForm("contact", true);
    }

    @Override
    public void onRouteToPremium() {
        notAvailable("premium");
    }

    @Override
    public void onRouteToRate() {
        notAvailable("rate");
    }

    @Override
    public void onRouteToWebSite() {
        notAvailable("website");
    }

    @Override
    public void onRouteToShareWithFriendDialog() {
        notAvailable("sharewithafriend");
    }

    @Override
    public void onRouteToRecording() {
        // The activity's recording helper prepares the recording; onRouteToRecord instead hands
        // that helper a given record.
        act(a -> a.getRecordingPrepareHelper().prepareRecording());
    }

    @Override
    public void onRouteToUserSection() {
        openUserSection(0);
    }

    @Override
    public void onRouteToMenu() {
        act(CODESMainActivity::openMenu);
    }

    @Override
    public void onRouteToJump() {
        act(a -> a.jumpVideo(false));
    }

    @Override
    public void onRouteToStats() {
        notAvailable("stats");
    }

    @Override
    public void onRouteToNotification() {
        notAvailable("notifications");
    }

    @Override
    public void onRouteToLeaderBoard() {
        notAvailable("leaderboard");
    }

    @Override
    public void onRouteToSubscriptions() {
        notAvailable("subscriptions");
    }

    @Override
    public void onRouteToAccount() {
        act(CODESMainActivity::openProfile);
    }

    @Override
    public void onRouteToProfile() {
        act(CODESMainActivity::openProfile);
    }

    @Override
    public void onRouteToCreate() {
        notAvailable("create");
    }

    @Override
    public void onRouteToWebViewByRoute(String route) {
        notAvailable(route);
    }

    @Override
    public void onRouteToUserList(String id) {
        notAvailable("userlist " + id);
    }

    @Override
    public void onRouteToSection(int sectionIndexInList) {
        List<Section> sections = ConfigurationManager.getSections();
        // Out-of-range indexes are only logged: with three sections, 0 to 2 open, while 3 or -1
        // only warn.
        if (sectionIndexInList >= 0 && sectionIndexInList < sections.size()) {
            act(a -> a.goToSection(sections.get(sectionIndexInList)));
        } else {
            Timber.w("no section at %d", sectionIndexInList);
        }
    }

    @Override
    public void onRouteToSection(String name) {
        // Names go through goToSectionNamed, so "user" here also opens the user group.
        goToSectionNamed(name);
    }

    @Override
    public void onRouteToSearchSocialSection() {
        // Social search and search are found by these fixed section names; a build without them
        // only logs.
        goToSectionNamed("search_social");
    }

    @Override
    public void onRouteToSharing(String imageSharing) {
        notAvailable("sharing");
    }

    @Override
    public void onRouteToSearch(String query, String filter) {
        goToSectionNamed("search");
    }

    @Override
    public void onRouteToPost(String id) {
        // Posts, shows, collections, videos, playlists, global search results and found objects
        // all load by id and reach the same object routing.
        routeToObjectWithId(id);
    }

    @Override
    public void onRouteToHashTag(String ht) {
        notAvailable("hashtag " + ht);
    }

    @Override
    public void onRouteToCategory(String cat) {
        notAvailable("category " + cat);
    }

    @Override
    public void onRouteToForm(String id) {
        openForm(id, true);
    }

    /**
     * register opens its form with useToken false, while the forgot-password, contact and form
     * routes pass true.
     */
    private void openForm(String name, boolean useToken) {
        act(a -> a.replaceFragment(AbstractFormFragment.newInstance(name, null, useToken), true, null));
    }

    @Override
    public void onRouteToUser(String location) {
        // The empty check is needed because isDigitsOnly is true for an empty string; so "2" opens
        // entry 2, while empty or other text opens entry 0.
        openUserSection(!TextUtils.isEmpty(location) && TextUtils.isDigitsOnly(location) ? Integer.parseInt(location) : 0);
    }

    @Override
    public void onRouteToWebLink(String link) {
        openExternalLink(link);
    }

    @Override
    public void onRouteToUrl(String url) {
        openExternalLink(url);
    }

    @Override
    public void onRouteToAlert(int alertPosition, String redirect) {
        notAvailable("alert " + alertPosition);
    }

    @Override
    public void onRouteToApp(String storeUrl) {
        openExternalLink(storeUrl);
    }

    @Override
    public void onRouteToEasterEgg() {
        act(CODESMainActivity::easterEgg);
    }

    @Override
    public void onRouteToBook(String id) {
        notAvailable("book " + id);
    }

    @Override
    public void onRouteToShow(String id) {
        routeToObjectWithId(id);
    }

    @Override
    public void onRouteToGame(String id) {
        notAvailable("game " + id);
    }

    @Override
    public void onRouteToCollection(String id) {
        routeToObjectWithId(id);
    }

    @Override
    public void onRouteToVideo(String id) {
        routeToObjectWithId(id);
    }

    @Override
    public void onRouteFromGlobalSearch(String id) {
        routeToObjectWithId(id);
    }

    @Override
    public void onRouteToStation(String id) {
        notAvailable("station " + id);
    }

    @Override
    public void onRouteToPlaylist(String id) {
        routeToObjectWithId(id);
    }

    @Override
    public void onRouteToFindObject(String osid) {
        routeToObjectWithId(osid);
    }

    @Override
    public void onRouteToObject(Show show) {
        // Shows, collections and playlists open their asset screen.
        act(a -> a.openAssetFragment(show));
    }

    @Override
    public void onRouteToObject(Collection collection) {
        act(a -> a.openAssetFragment(collection));
    }

    @Override
    public void onRouteToObject(CODESPlaylist codesPlaylist) {
        act(a -> a.openAssetFragment(codesPlaylist));
    }

    @Override
    public void onRouteToObject(Comment comment) {
        // Comments, links, images, categories, hashtags, stations, books, games and audio have no
        // screen here and are only logged.
        notAvailable("comment");
    }

    @Override
    public void onRouteToObject(Link link) {
        notAvailable("link");
    }

    @Override
    public void onRouteToObject(Image image) {
        notAvailable("image");
    }

    @Override
    public void onRouteToObject(Post post) {
        onRouteToComments(post);
    }

    @Override
    public void onRouteToObject(CODESCategory codesCategory) {
        notAvailable("category");
    }

    @Override
    public void onRouteToObject(HashTag hashTag) {
        notAvailable("hashtag");
    }

    @Override
    public void onRouteToObject(RadioStation radioStation) {
        notAvailable("station");
    }

    @Override
    public void onRouteToObject(Book book) {
        notAvailable("book");
    }

    @Override
    public void onRouteToObject(Game game) {
        notAvailable("game");
    }

    /**
     * A linear video or one the app was launched with plays; any other opens its details.
     */
    @Override
    public void onRouteToObject(Video video) {
        act(a -> {
            if (CODESMainActivity.displayVideoInHeader(video) || video.isFromLaunchParameters()) {
                a.openEpisode(video);
            } else {
                a.openEpisodeAssetFragment(video);
            }
        });
    }

    @Override
    public void onRouteToObject(Audio audio) {
        notAvailable("audio");
    }

    @Override
    public void onRouteToObject(UserInfo userInfo) {
        // The profile goes into the content layout, while comments open as a child fragment; each
        // uses its class name as tag.
        act(a -> a.addToContentLayout(UserProfileFragment.newInstance(userInfo), "UserProfileFragment"));
    }

    @Override
    public void onRouteToSpannable(String endpoint, String jsonString) {
        notAvailable("spannable " + endpoint);
    }

    @Override
    public void onRouteToComments(Post post) {
        act(a -> a.openAsChildFragment(CommentsFragment.newInstance(post), "CommentsFragment"));
    }

    @Override
    public void onRouteToRePost(Post post) {
        notAvailable("repost");
    }

    @Override
    public void onRouteToRecord(RecordObject recordObj) {
        // The record object goes to the activity's recording helper to prepare a rendition.
        act(a -> a.getRecordingPrepareHelper().prepareRendition(recordObj));
    }
}
