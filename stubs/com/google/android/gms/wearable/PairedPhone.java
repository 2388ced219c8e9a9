/*
 * The phone side of the in-process stand-in for Play services' Wear data layer. The watch's
 * paired phone and the TV are devices that are not here: a test or the start plays the phone.
 * It connects and disconnects nodes with their capabilities, sends messages from them to the
 * watch, and records what the watch sent to them.
 */
package com.google.android.gms.wearable;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

public final class PairedPhone {

  /** A message the watch sent to a node. */
  public static final class Message {
    public final String nodeId;
    public final String path;
    public final byte[] data;

    Message(String nodeId, String path, byte[] data) {
      this.nodeId = nodeId;
      this.path = path;
      this.data = data;
    }

    @Override
    public String toString() {
      return nodeId + " " + path + " " + Arrays.toString(data);
    }
  }

  private static final Map<String, Set<String>> sNodes = new LinkedHashMap<>();
  private static final List<Message> sReceived = new ArrayList<>();
  private static final Set<MessageApi.MessageListener> sListeners =
      new CopyOnWriteArraySet<>();
  private static volatile boolean sPlayServicesAvailable = true;

  private PairedPhone() {
  }

  public static synchronized void connectNode(String nodeId, String... capabilities) {
    sNodes.put(nodeId, new HashSet<>(Arrays.asList(capabilities)));
  }

  public static synchronized void disconnectNode(String nodeId) {
    sNodes.remove(nodeId);
  }

  /** Hands the message to the watch's listeners on the main thread. */
  public static void sendMessage(String fromNodeId, String path, byte[] data) {
    final MessageEvent event = new MessageEvent(fromNodeId, path, data);
    new Handler(Looper.getMainLooper()).post(new Runnable() {
      @Override
      public void run() {
        for (MessageApi.MessageListener listener : sListeners) {
          listener.onMessageReceived(event);
        }
      }
    });
  }

  public static synchronized List<Message> received() {
    return new ArrayList<>(sReceived);
  }

  /** The connected nodes that advertise the capability, as Play services reports them. */
  public static synchronized CapabilityInfo capability(String name) {
    Set<Node> nodes = new LinkedHashSet<>();
    for (Map.Entry<String, Set<String>> node : sNodes.entrySet()) {
      if (node.getValue().contains(name)) {
        nodes.add(new Node(node.getKey()));
      }
    }
    return new CapabilityInfo(name, nodes);
  }

  public static void setPlayServicesAvailable(boolean available) {
    sPlayServicesAvailable = available;
  }

  public static boolean isPlayServicesAvailable() {
    return sPlayServicesAvailable;
  }

  public static synchronized void reset() {
    sNodes.clear();
    sReceived.clear();
    sListeners.clear();
    sPlayServicesAvailable = true;
  }

  static synchronized boolean receive(String nodeId, String path, byte[] data) {
    if (!sNodes.containsKey(nodeId)) {
      return false;
    }
    sReceived.add(new Message(nodeId, path, data));
    return true;
  }

  static void addListener(MessageApi.MessageListener listener) {
    sListeners.add(listener);
  }

  static void removeListener(MessageApi.MessageListener listener) {
    sListeners.remove(listener);
  }
}
