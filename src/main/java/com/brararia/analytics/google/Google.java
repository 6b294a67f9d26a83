/*
 * Sends timing events to Firebase Analytics and holds them in an in-memory queue while reporting
 * is stopped. setup must run first: it gets the Firebase instance once and then calls start, which
 * marks reporting active and replays the queue in arrival order. Before setup, timeEvent drops
 * events because the instance is still null. After stop, it queues them until the next start.
 */
package com.brararia.analytics.google;

import android.app.Activity;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class Google {
  private static final Logger LOG = LoggerFactory.getLogger(Google.class);

  public class TimeEvent {
    public String category;
    public String timing;
    public String name;
    public String label;

    private TimeEvent() {}
  }

  private FirebaseAnalytics m_firebaseAnalytics;

  private boolean m_active = false;
  private boolean m_setupDone = false;
  private Activity m_activity = null;
  private List<TimeEvent> m_queue = new ArrayList<TimeEvent>();

  public Google(Activity activity) {
    m_activity = activity;
  }

  /**
   * Drains from the front so events go out in the order they were queued. start sets m_active
   * before calling this, so each replayed timeEvent call logs the event rather than queueing it
   * again.
   */
  private void sendQueuedEvents() {
    while (m_queue.size() > 0) {
      TimeEvent e = m_queue.get(0);
      m_queue.remove(0);
      timeEvent(e.category, e.timing, e.name, e.label);
    }
  }

  /**
   * Repeated calls fetch the Firebase instance only the first time, and start returns early if
   * reporting is already active.
   */
  public void setup() {
    if (!m_setupDone) {
      LOG.debug("Analytics: Setup done");
      m_firebaseAnalytics = FirebaseAnalytics.getInstance(m_activity);
      m_setupDone = true;
    }
    start();
  }

  public void start() {
    if (!m_setupDone || m_active) {
      return;
    }
    m_active = true;
    LOG.debug("Analytics: Start");
    sendQueuedEvents();
  }

  public void stop() {
    if (!m_setupDone || !m_active) {
      return;
    }
    LOG.debug("Analytics: Stop");
    m_active = false;
  }

  public void timeEvent(String category, String timing, String name, String label) {
    // While inactive, a null Firebase instance means setup has not run, so the event is discarded
    // instead of queued.
    if (!m_active) {
      if (m_firebaseAnalytics == null) {
        return;
      }
      TimeEvent e = new TimeEvent();
      e.category = category;
      e.timing = timing;
      e.name = name;
      e.label = label;
      m_queue.add(e);
      LOG.debug("Analytics: Queue event");
      return;
    }
    // timing must be a decimal integer string, or Long.parseLong throws NumberFormatException to the
    // caller.
    long lTime = Long.parseLong(timing);
    Bundle params = new Bundle();
    params.putString("name", name);
    params.putString("label", label);
    params.putLong("timing", lTime);
    LOG.debug("Analytics: log event");
    m_firebaseAnalytics.logEvent(category, params);
  }
}
