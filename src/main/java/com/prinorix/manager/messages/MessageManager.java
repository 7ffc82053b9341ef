package com.prinorix.manager.messages;

import com.prinorix.app.App;
import com.prinorix.entity.message.Message;
import com.prinorix.event.MessageEvent;
import com.prinorix.event.UserAuthenticatedEvent;
import com.prinorix.network.ContentResponseContainer;
import com.prinorix.network.exception.DataRequestException;
import com.prinorix.utils.SharedPreffUtils;

import java.util.List;
import java.util.Map;

import java8.util.Optional;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import timber.log.Timber;

/**
 * Shows the backend messages of a context (a section name or "launch") through {@link MessageEvent}s.
 * Each message is shown once; each context is loaded at most once a session. What was shown is kept
 * in the preferences: per message id and per context.
 */
public class MessageManager {
    public static final String CONTEXT_LAUNCH = "launch";

    private static final MessageManager INSTANCE = new MessageManager();

    /** The start of the current session in epoch seconds; 0 before the first session. */
    private int session;
    private boolean launchPending;

    private MessageManager() {
    }

    public static MessageManager getInstance() {
        return INSTANCE;
    }

    /**
     * A new session (app start or sign-in): the launch messages are checked again and every context
     * may load its messages again.
     */
    public synchronized void markSessionStart() {
        session = (int) (System.currentTimeMillis() / 1000L);
        launchPending = true;
        Timber.d("markSessionStart %d", session);
    }

    /**
     * Loads the launch messages once after each session start.
     */
    public void checkMessages() {
        synchronized (this) {
            if (!launchPending) {
                return;
            }
            launchPending = false;
        }
        loadMessages(CONTEXT_LAUNCH);
    }

    public synchronized boolean shouldShowMessageForContext(String context) {
        if (context == null) {
            return false;
        }
        Message.MessageConfiguration configuration = SharedPreffUtils.loadContextMessageConfiguration().get(context);
        return configuration == null || configuration.getLastShownSession() != session;
    }

    public void loadMessages(String context) {
        Timber.d("loadMessages %s", context);
        Optional.ofNullable(App.graph())
                .map(graph -> graph.apiClient())
                .ifPresentOrElse(apiClient -> apiClient.getMessages(context, container -> onMessagesLoaded(context, container)),
                        () -> Timber.w("no api client, messages of %s not loaded", context));
    }

    /**
     * After a sign-in (a new session, see AuthenticationEventListener) the launch messages are
     * checked; ordered, so the session is marked first.
     */
    @Subscribe(threadMode = ThreadMode.MAIN_ORDERED)
    public void onUserAuthenticated(UserAuthenticatedEvent event) {
        checkMessages();
    }

    private synchronized void onMessagesLoaded(String context, ContentResponseContainer<Message> container) {
        List<Message> messages;
        try {
            messages = container.getData().getObjects();
        } catch (DataRequestException e) {
            Timber.e(e, "messages of %s not loaded", context);
            return;
        }
        long now = System.currentTimeMillis();
        Map<String, Message.MessageConfiguration> contexts = SharedPreffUtils.loadContextMessageConfiguration();
        contexts.put(context, shown(now));
        SharedPreffUtils.storeContextMessageConfiguration(contexts);

        Map<String, Message.MessageConfiguration> shownMessages = SharedPreffUtils.loadMessageConfiguration();
        for (Message message : messages) {
            if (message == null || message.getId() == null || shownMessages.containsKey(message.getId())) {
                continue;
            }
            shownMessages.put(message.getId(), shown(now));
            SharedPreffUtils.storeMessageConfiguration(shownMessages);
            Timber.i("show message %s of %s", message.getId(), context);
            EventBus.getDefault().post(new MessageEvent(message));
        }
    }

    private Message.MessageConfiguration shown(long now) {
        Message.MessageConfiguration configuration = new Message.MessageConfiguration();
        configuration.setLastShownMillis(now);
        configuration.setLastShownSession(session);
        return configuration;
    }
}
