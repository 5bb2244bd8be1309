/*
 * Starts IcameraServer on port 8890 in its own thread before each test and shuts it down after,
 * then talks to it through ServerClient.sendRequest. A request is a text command such as
 * "Login:phoneNum=...,code=...". Each camera is named by its sincTimeLocal and sincTimeServer
 * pair. sendRequest returns 0 on success, returns a negative value when there is no server or no
 * reply, and stores the reply in the callback's value. A phone must get a check code before login
 * can bind a camera to it.
 */
package app.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import callback.ResultCallback;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.Arrays;
import java.util.HashSet;
import info.obberex.icamera.TestUtil;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import server.IcameraServer;

@RunWith(RobolectricTestRunner.class)
public class ServerClientTest {
  private IcameraServer server;
  private final ResultCallback result = new ResultCallback(3);

  @Before
  public void start() throws Exception {
    // lookAT must return the RTMP URL given here for a known camera.
    server = new IcameraServer(8890, 7, "rtmp://localhost/live/icamera");
    new Thread(server).start();
  }

  @After
  public void stop() throws Exception {
    TestUtil.down(server);
  }

  private static String times(String stl, String sts) {
    // Builds the time pair that names the asking camera; the same pair in later requests refers to
    // the same camera.
    return "sincTimeLocal=" + stl + ",sincTimeServer=" + sts;
  }

  /** The check code the server sends to the phone (it prints it, as an SMS). */
  private static String checkCode(String phone, String stl, String sts) {
    // The server prints the code instead of sending an SMS. System.out is therefore swapped for a
    // buffer and restored in finally, even if the assertion fails.
    PrintStream out = System.out;
    ByteArrayOutputStream sms = new ByteArrayOutputStream();
    System.setOut(new PrintStream(sms, true));
    try {
      assertEquals(0, ServerClient.sendRequest("ReqCheckCode:" + "phoneNum=" + phone + "," + times(stl, sts), null));
    } finally {
      System.setOut(out);
    }
    String text = sms.toString().trim();
    // Takes the last six characters of the printed text, so the code must come at the end of the
    // server's output.
    return text.substring(text.length() - 6);
  }

  private static int login(String phone, String code, String stl, String sts) {
    return ServerClient.sendRequest("Login:" + "phoneNum=" + phone + "," + "code=" + code + "," + times(stl, sts), null);
  }

  @Test
  public void timeSyncGivesServerMillis() {
    long before = System.currentTimeMillis();
    assertEquals(0, ServerClient.sendRequest("time", result));
    // The reply's first colon-separated field is the server time in milliseconds, which must lie
    // between the times read before and after the call.
    long millis = Long.parseLong(result.value.split(":")[0]);
    assertTrue(millis >= before && millis <= System.currentTimeMillis());
  }

  @Test
  public void loginAcceptsOnlyTheCodeIssuedToThatPhone() {
    String code = checkCode("13800000001", "1", "2");
    String other = checkCode("13800000002", "1", "2");
    // A code issued to another phone is refused, and so is the right code with an extra prefix;
    // only the exact code for this phone logs in.
    assertTrue(login("13800000001", other, "1", "2") != 0);
    assertTrue(login("13800000001", "x" + code, "1", "2") != 0);
    assertEquals(0, login("13800000001", code, "1", "2"));
  }

  @Test
  public void queryCamerasListsTheCamerasUnderTheAskingCamerasPhone() {
    String query = "QueryCameras:" + times("1", "2");
    assertEquals(0, ServerClient.sendRequest(query, result));
    // Before any login the asking camera has no phone, so no list comes back.
    assertNull(result.value);
    // Cameras 1:2 and 3:4 log in under one phone and camera 5:6 under another, so only the first
    // phone's two cameras should be listed.
    assertEquals(0, login("13800000001", checkCode("13800000001", "1", "2"), "1", "2"));
    assertEquals(0, login("13800000001", checkCode("13800000001", "3", "4"), "3", "4"));
    assertEquals(0, login("13800000009", checkCode("13800000009", "5", "6"), "5", "6"));
    // The nickname contains a comma, which shows that entries are split on :: rather than on
    // commas; camera 1:2, never renamed, is listed as camera2.
    ServerClient.sendRequest("NewNick:" + times("3", "4") + "," + "NewNick" + "=" + "门口,左", null);
    assertEquals(0, ServerClient.sendRequest(query, result));
    // Comparing sets ignores the order of the entries.
    assertEquals(new HashSet<>(Arrays.asList("1:2:camera2", "3:4:门口,左")), new HashSet<>(Arrays.asList(result.value.split("::"))));
  }

  @Test
  public void lookAtGivesTheStreamOfAKnownCameraOnly() {
    assertEquals(0, login("13800000001", checkCode("13800000001", "1", "2"), "1", "2"));
    // The stl and sts fields pick the camera to watch. A logged-in camera gets the stream URL, and
    // an unknown one gets "-".
    assertEquals(0, ServerClient.sendRequest("lookAT:" + times("1", "2") + ",stl=1,sts=2", result));
    assertEquals("rtmp://localhost/live/icamera", result.value);
    ServerClient.sendRequest("lookAT:" + times("1", "2") + ",stl=1,sts=9", result);
    assertEquals("-", result.value);
  }

  @Test
  public void updateNeededOnlyBelowTheNewestVersion() {
    assertEquals(0, ServerClient.sendRequest("updting:" + times("1", "2") + ",vson=6", result));
    assertEquals("1", result.value);
    assertEquals(0, ServerClient.sendRequest("updting:" + times("1", "2") + ",vson=7", result));
    assertEquals("0", result.value);
  }

  @Test
  public void serverDownGivesNegative() throws Exception {
    // With the server down, the stale value is cleared to null and the call returns a negative
    // value.
    TestUtil.down(server);
    result.value = "old";
    assertTrue(ServerClient.sendRequest("time", result) < 0);
    assertNull(result.value);
  }

  @Test
  public void noReplyInTimeGivesNegative() throws Exception {
    TestUtil.down(server);
    // A listening socket that never answers makes the request wait for a reply that never comes,
    // and sendRequest must give up with a negative result within 2500 ms.
    try (ServerSocket silent = new ServerSocket(8890, 50, InetAddress.getLoopbackAddress())) {
      long start = System.currentTimeMillis();
      assertTrue(ServerClient.sendRequest("time", new ResultCallback(1)) < 0);
      assertTrue(System.currentTimeMillis() - start < 2500);
    }
  }
}
