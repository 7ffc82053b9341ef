/*
 * Dispatches links and content objects to two static listeners and keeps a stack of pending
 * routes. A link string is parsed as a Uri. Its lowercased scheme picks the branch: "local" goes
 * to the local listener and every other scheme to the routing listener, with the authority serving
 * as screen name, section key or id. Routes pushed through addRoute or addNavRoute wait until
 * performRoute pops them, newest first, one per call. Each dispatch reads a listener field once
 * into a local variable and uses that copy throughout.
 */
package com.prinorix.manager.routing;

import android.net.Uri;
import android.text.TextUtils;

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

import java.util.Locale;
import java.util.Stack;

import timber.log.Timber;

/**
 * Routes app links and content objects to the registered {@link OnRoutingListener}, and keeps the
 * routes a closing screen leaves for the main screen ({@link #performRoute()}).
 * <p>
 * Links: "nav://&lt;name&gt;" (a screen, e.g. nav://login), "&lt;type&gt;://&lt;id&gt;" (video, show, post,
 * hashtag, category, form, user, book, game, collection, station, playlist, tv_global_search, record),
 * "section://&lt;section key&gt;", "local://&lt;action&gt;[/&lt;milliseconds&gt;]" (player actions, to the
 * {@link OnLocalRoutingListener}), "easteregg:", http(s) web links and market: store links.
 */
public final class RoutingManager {
    /**
     * Shared last-in-first-out store of pending routes. It holds Strings, Uris, content objects
     * and the custom route objects, and items leave only through performRoute or clearStack.
     */
    private static final Stack<Object> STACK = new Stack<>();
    /**
     * Volatile so that a listener set on one thread is seen by routing on another. While it is
     * null, the non-local routes return false.
     */
    private static volatile OnRoutingListener routingListener;
    private static volatile OnLocalRoutingListener localRoutingListener;

    private RoutingManager() {
    }

    public static void setRoutingListener(OnRoutingListener listener) {
        routingListener = listener;
    }

    public static void setLocalRoutingListener(OnLocalRoutingListener listener) {
        localRoutingListener = listener;
    }

    /** The player that takes local routes now, or null. */
    public static OnLocalRoutingListener getLocalRoutingListener() {
        return localRoutingListener;
    }

    /**
     * The name is inserted as it stands, unlike the ids in link(), which are encoded.
     */
    public static String generateNavLink(String name) {
        return "nav://" + name;
    }

    public static boolean isExternalLink(String link) {
        String scheme = TextUtils.isEmpty(link) ? null : Uri.parse(link).getScheme();
        return scheme != null && (scheme.equalsIgnoreCase("http") || scheme.equalsIgnoreCase("https")
                || scheme.equalsIgnoreCase("market"));
    }

    public static void addNavRoute(String name) {
        STACK.push(generateNavLink(name));
    }

    public static void addRoute(String type, String id) {
        STACK.push(link(type, id));
    }

    /**
     * A Uri, a content object or a route object of {@link com.prinorix.manager.routing.custom}.
     */
    public static void addRoute(Object route) {
        if (route != null) {
            STACK.push(route);
        }
    }

    /**
     * Returns the live stack rather than a copy, so changes made through it alter the pending
     * routes.
     */
    public static Stack<Object> getStackRouting() {
        return STACK;
    }

    public static boolean isEmptyStack() {
        return STACK.isEmpty();
    }

    public static void clearStack() {
        STACK.clear();
    }

    /**
     * Takes the latest pending route and hands it to the listener.
     */
    public static void performRoute() {
        OnRoutingListener listener = routingListener;
        if (listener == null || STACK.isEmpty()) {
            return;
        }
        // One pop per call: if three routes were added, the last one runs now and two remain.
        Object route = STACK.pop();
        Timber.d("performRoute %s", route);
        if (route instanceof String || route instanceof Uri) {
            // A Uri is turned back into text and parsed again by route(String).
            route(route.toString());
        } else if (route instanceof CODESContentObject) {
            route((CODESContentObject) route);
        } else if (route instanceof SpannableObject) {
            listener.onRouteToSpannable(((SpannableObject) route).getEndpoint(), ((SpannableObject) route).getJsonString());
        } else if (route instanceof CommentsObject) {
            listener.onRouteToComments(((CommentsObject) route).getPost());
        } else if (route instanceof RePostObject) {
            listener.onRouteToRePost(((RePostObject) route).getPost());
        } else if (route instanceof RecordObject) {
            listener.onRouteToRecord((RecordObject) route);
        } else {
            Timber.w("unknown route %s", route);
        }
    }

    public static boolean routeToNav(String name) {
        return route(generateNavLink(name));
    }

    public static boolean route(String type, String id) {
        // A null type or id returns false before any link is built.
        return type != null && id != null && route(link(type, id));
    }

    /**
     * Returns false when the link is empty, unknown or nobody listens.
     */
    public static boolean route(String link) {
        if (TextUtils.isEmpty(link)) {
            return false;
        }
        Uri uri = Uri.parse(link);
        String scheme = uri.getScheme() == null ? "" : uri.getScheme().toLowerCase(Locale.US);
        // Local links are handled before the routing listener is checked, so player actions work
        // even when no main listener is set.
        if (scheme.equals("local")) {
            return routeLocal(uri);
        }
        OnRoutingListener listener = routingListener;
        if (listener == null) {
            Timber.w("no routing listener for %s", link);
            return false;
        }
        String value = uri.getAuthority();
        switch (scheme) {
            case "nav":
                // Only nav names are lowercased. Ids for the other schemes keep their case.
                return routeNav(listener, value == null ? "" : value.toLowerCase(Locale.US));
            case "http":
            case "https":
                // Web, market and easter-egg links need no authority, and the listener receives
                // the whole original link.
                listener.onRouteToWebLink(link);
                return true;
            case "market":
                listener.onRouteToApp(link);
                return true;
            case "easteregg":
                listener.onRouteToEasterEgg();
                return true;
        }
        if (TextUtils.isEmpty(value)) {
            return false;
        }
        switch (scheme) {
            case "section": listener.onRouteToSection(value); break;
            case "video": listener.onRouteToVideo(value); break;
            case "show": listener.onRouteToShow(value); break;
            case "post": listener.onRouteToPost(value); break;
            case "hashtag": listener.onRouteToHashTag(value); break;
            case "category": listener.onRouteToCategory(value); break;
            case "form": listener.onRouteToForm(value); break;
            case "user": listener.onRouteToUser(value); break;
            case "book": listener.onRouteToBook(value); break;
            case "game": listener.onRouteToGame(value); break;
            case "collection": listener.onRouteToCollection(value); break;
            case "station": listener.onRouteToStation(value); break;
            case "playlist": listener.onRouteToPlaylist(value); break;
            case "tv_global_search": listener.onRouteFromGlobalSearch(value); break;
            // The record object starts without a file path.
            case "record": listener.onRouteToRecord(new RecordObject(value)); break;
            default:
                Timber.w("unknown link %s", link);
                return false;
        }
        return true;
    }

    public static boolean route(CODESContentObject object) {
        OnRoutingListener listener = routingListener;
        if (object == null || listener == null) {
            return false;
        }
        // The checks run in order, so an object that matches more than one of these types goes to
        // the first one that matches.
        if (object instanceof Video) listener.onRouteToObject((Video) object);
        else if (object instanceof Show) listener.onRouteToObject((Show) object);
        else if (object instanceof Collection) listener.onRouteToObject((Collection) object);
        else if (object instanceof CODESPlaylist) listener.onRouteToObject((CODESPlaylist) object);
        else if (object instanceof Post) listener.onRouteToObject((Post) object);
        else if (object instanceof Comment) listener.onRouteToObject((Comment) object);
        else if (object instanceof Link) listener.onRouteToObject((Link) object);
        else if (object instanceof Image) listener.onRouteToObject((Image) object);
        else if (object instanceof CODESCategory) listener.onRouteToObject((CODESCategory) object);
        else if (object instanceof HashTag) listener.onRouteToObject((HashTag) object);
        else if (object instanceof RadioStation) listener.onRouteToObject((RadioStation) object);
        else if (object instanceof Book) listener.onRouteToObject((Book) object);
        else if (object instanceof Game) listener.onRouteToObject((Game) object);
        else if (object instanceof Audio) listener.onRouteToObject((Audio) object);
        else if (object instanceof UserInfo) listener.onRouteToObject((UserInfo) object);
        else {
            Timber.w("no route for %s", object);
            return false;
        }
        return true;
    }

    private static String link(String type, String id) {
        // Only the id is encoded; the type becomes the scheme as it stands.
        return type + "://" + Uri.encode(id);
    }

    private static boolean routeNav(OnRoutingListener listener, String name) {
        switch (name) {
            case "tgradio": listener.onRouteToRadio(); break;
            case "nowplaying": listener.onRouteToNowPlaying(); break;
            case "login":
            // Both names open the login screen.
            case "loginregister": listener.onRouteToLogin(); break;
            case "logout": listener.onRouteToLogout(); break;
            case "register": listener.onRouteToRegister(); break;
            case "forgotpassword": listener.onRouteToForgotPassword(); break;
            case "parentalcontrols": listener.onRouteToParentalControls(); break;
            case "upgrade": listener.onRouteToUpgradeToPremium(); break;
            case "offline": listener.onRouteToOfflineMode(); break;
            case "closeapp": listener.onRouteToCloseApp(); break;
            case "downloads": listener.onRouteToDownloads(); break;
            case "contact": listener.onRouteToContactUs(); break;
            case "premium": listener.onRouteToPremium(); break;
            case "rate": listener.onRouteToRate(); break;
            case "website": listener.onRouteToWebSite(); break;
            case "sharewithafriend": listener.onRouteToShareWithFriendDialog(); break;
            case "record": listener.onRouteToRecording(); break;
            case "user": listener.onRouteToUserSection(); break;
            case "tools": listener.onRouteToMenu(); break;
            case "jump": listener.onRouteToJump(); break;
            case "stats": listener.onRouteToStats(); break;
            case "notifications": listener.onRouteToNotification(); break;
            case "leaderboard": listener.onRouteToLeaderBoard(); break;
            case "subscriptions": listener.onRouteToSubscriptions(); break;
            case "account": listener.onRouteToAccount(); break;
            case "profile": listener.onRouteToProfile(); break;
            case "create": listener.onRouteToCreate(); break;
            // Accepted without calling the listener, and it still returns true.
            case "noredirect": break; // just opens the app
            default:
                Timber.w("unknown nav route %s", name);
                return false;
        }
        return true;
    }

    private static boolean routeLocal(Uri uri) {
        OnLocalRoutingListener listener = localRoutingListener;
        String action = uri.getAuthority() == null ? "" : uri.getAuthority().toLowerCase(Locale.US);
        if (listener == null) {
            Timber.w("no local routing listener for %s", uri);
            return false;
        }
        switch (action) {
            case "seek":
                String ms = uri.getPathSegments().isEmpty() ? null : uri.getPathSegments().get(0);
                // isDigitsOnly rejects "-5" and "1.5". A digit string too long for a long still
                // makes parseLong throw NumberFormatException.
                if (TextUtils.isEmpty(ms) || !TextUtils.isDigitsOnly(ms)) {
                    return false;
                }
                listener.onRouteLocalToSeek(Long.parseLong(ms));
                break;
            case "close": listener.onRouteLocalToClose(); break;
            case "finish": listener.onRouteLocalToFinish(); break;
            case "play": listener.onRouteLocalToPlay(); break;
            case "pause": listener.onRouteLocalToPause(); break;
            case "jump": listener.onRouteLocalToJump(); break;
            case "next": listener.onRouteLocalToNext(); break;
            case "previous": listener.onRouteLocalToPrevious(); break;
            case "rewind": listener.onRouteLocalToRewind(); break;
            default:
                // An unknown action returns false without any log entry.
                return false;
        }
        return true;
    }
}
