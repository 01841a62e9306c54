/*
 * Drives workflow tasks end to end through SaWFConnector and SaWFTask against the server that
 * StandIn starts, checking what each call leaves in the task, its process row and its attachment.
 * Each test logs on as alice, starts an InvoiceApproval or ContractReview process and acts on the
 * resulting task. Connectors for other users come from SaWFConnectorImplTest.workflow, and names
 * turns command infos into comparable strings. Steps within a test depend on their order, because
 * each forward, take, reassign or reject moves the task to the activity and actor that the
 * following assertions read. assertInOrder checks that rendered history text holds its parts in
 * the given sequence.
 */
package com.sydador.connector.wf;

import static com.sydador.connector.wf.SaWFConnectorImplTest.names;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static testsupport.StandIn.content;
import static testsupport.StandIn.text;
import static testsupport.StandIn.value;

import com.sydador.connector.SaClassicConnector;
import com.sydador.connector.SaClassicConnectorImpl;
import com.sydador.connector.wf.TaskUserSelection.SelectionType;
import com.sydador.constants.SaWFConstants.CommandId;
import com.sydador.exception.wf.SaWorkflowException;
import com.sydador.intf.wf.CommentInfo;
import com.sydador.intf.wf.HistoryInfo;
import com.sydador.structures.DocumentInfo;
import com.sydador.util.HistoryToXML;
import com.sydador.rmi.serverexception.wf.SaRMIWorkflowException;
import com.sydador.wf.ActorInfoImpl;
import com.sydador.wf.CommandInfoImpl;
import com.sydador.wf.CommentInfoImpl;
import com.sydador.wf.HistoryInfoImpl;
import com.sydador.wf.TaskInfoImpl;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Properties;

import org.junit.jupiter.api.Test;

import testsupport.StandIn;

/**
 * J27 act on a task and J28 comments and history through SaWFTask over RMI to the stand-in
 * server, then the rules they rest on: which commands a task offers, when a task object is valid.
 */
class SaWFTaskImplTest {

	/**
	 * Creates a one-element document of the class with a single metadata field and a text file
	 * a.txt, and returns the HDOC the server assigned; the tests attach it to a started process.
	 */
	private static String document(SaClassicConnector connector, String ddc, String field, Object value, String text)
			throws Exception {
		final DocumentInfo document = new DocumentInfo(ddc);
		document.setMetadata(field, value);
		document.setContent(content("a.txt", text));
		return connector.createDocument(document).getHdoc();
	}

	/**
	 * Joins activity and actor with a space, as in "Release bob", which the tests compare after
	 * each step that moves the task.
	 */
	private static String actor(SaWFTask task) throws Exception {
		return ((TaskInfoImpl) task.getTaskInfo()).getActivity() + " " + ((TaskInfoImpl) task.getTaskInfo()).getActor();
	}

	@Test
	void actsOnTask() throws Exception {
		final SaClassicConnector connector = StandIn.logon("alice", "wonderland");
		final SaWFConnector alice = connector.getWorkflowConnector();
		final String invoice = document(connector, "INVOICE", "NUMBER", 4711, "total 12.50");
		final SaWFTask task = alice.getTask(alice.executeStartProcess("InvoiceApproval", new ActorInfoImpl("alice"),
				null, invoice));
		// Transition 1 offers one selectable user, bob; transition 2 needs no selection; and 0
		// yields UNKNOWN rather than an exception.
		final TaskUserSelection approvers = task.readSelectableUsersForTransition(1);
		assertEquals(SelectionType.SINGLE + " [bob]", approvers.getSelectionType() + " " + approvers.getUsers());
		assertEquals(SelectionType.NONE, task.readSelectableUsersForTransition(2).getSelectionType());
		assertEquals(SelectionType.UNKNOWN, task.readSelectableUsersForTransition(0).getSelectionType());
		// alice is not among the selectable users for transition 1, so the server refuses, and the
		// connector puts the RMI exception as the cause of a SaWorkflowException.
		final SaWorkflowException notSelectable = assertThrows(SaWorkflowException.class,
				() -> task.executeForward(1, new ActorInfoImpl("alice")));
		assertTrue(notSelectable.getCause() instanceof SaRMIWorkflowException);

		// The third argument is the forward comment; afterwards the same task object reports the
		// next activity, Release, held by bob.
		task.executeForward(1, new ActorInfoImpl("bob"), "fine");
		assertEquals("Release bob", actor(task));
		final String id = task.getTaskInfo().getProcessInfo().getTaskID();
		// Bob's own connector finishes Release by transition 3 with no actor; alice then finds the
		// process through group box 10, filtered by its task ID.
		SaWFConnectorImplTest.workflow("bob", "builder").getTask(id).executeForward(3, null);
		final SaWFTask pay = alice.getTask(alice.getGroupbox(new int[] { 10 }, "ID = " + id).get(0));
		// Before anyone takes it, the task offers only WF_TAKE; taking it makes alice the actor of
		// Pay.
		assertEquals(List.of("WF_TAKE"), names(pay.getCommandInfos()));
		pay.executeTake();
		assertEquals("Pay alice", actor(pay));
		// Holds the task until one day from now (86400000 ms), after which the list with false
		// offers only reset-hold and terminate.
		pay.executeHold(new Date(System.currentTimeMillis() + 86400000L));
		assertEquals(List.of("WF_RESETHOLD", "WF_TERMINATE"), names(pay.getCommandInfos(false)));
		pay.executeResetHold();

		final Properties priority = new Properties();
		priority.setProperty("PRIORITY", "2");
		// The check reads the property back by SQL from WFPROCESS, keyed by the task UID as
		// SYSHDOC.
		pay.updateTask(priority);
		assertEquals("2", value(connector.search("SELECT PRIORITY FROM WFPROCESS WHERE SYSHDOC = '"
				+ pay.getTaskInfo().getProcessInfo().getTaskUID() + "'").get(0), "PRIORITY"));
		// The attachment is the invoice: its NUMBER 4711 comes back as the text "4711", and
		// element 0 comes back as the text given at creation.
		assertEquals("4711", value(pay.readAttachmentMetadata(), "NUMBER"));
		assertEquals("total 12.50", text(pay.getAttachmentContent(0)));
		final Properties customer = new Properties();
		customer.setProperty("CUSTOMER", "Acme");
		// Updating the attachment's metadata creates a revision, and the process then points at
		// that revision's HDOC, so the next read sees CUSTOMER = Acme.
		final String revision = pay.updateAttachment(customer, null, "customer", null).getHdoc();
		assertEquals(revision, pay.getTaskInfo().getProcessInfo().getAttachmentInfo().getDocUID());
		assertEquals("Acme", value(pay.readAttachmentMetadata(), "CUSTOMER"));

		// Transition 5 from Pay ends the process, and a command query on the task object then
		// fails with "Task is null.".
		pay.executeForward(5, null);
		assertEquals("Task is null.", assertThrows(SaWorkflowException.class, pay::getCommandInfos).getMessage());
	}

	@Test
	void keepsCommentsAndHistory() throws Exception {
		final SaClassicConnector connector = StandIn.logon("alice", "wonderland");
		final SaWFConnector alice = connector.getWorkflowConnector();
		final String contract = document(connector, "CONTRACT", "TITLE", "Lease", "the lease");
		// The start comment "please review" becomes the first comment, of type 0.
		final SaWFTask task = alice.getTask(alice.executeStartProcess("ContractReview", new ActorInfoImpl("alice"),
				"please review", contract));
		// The type 2 comment and the free history entry are added before the forward, so both fall
		// within Review.
		task.addComment("call the partner", 2);
		task.addHistory("partner called");
		task.executeForward(1, new ActorInfoImpl("bob"), "sign it");

		final List<String> comments = new ArrayList<>();
		for (CommentInfo comment : task.getComments()) {
			comments.add(((CommentInfoImpl) comment).getText() + " " + ((CommentInfoImpl) comment).getType());
		}
		assertEquals(List.of("please review 0", "call the partner 2", "sign it 0"), comments);
		final List<String> history = new ArrayList<>();
		for (HistoryInfo entry : task.getHistory()) {
			history.add(((HistoryInfoImpl) entry).getActivity() + " " + ((HistoryInfoImpl) entry).getDescription()
					+ " " + entry.getComments().length);
		}
		// Each entry counts the comments made during it: the start holds "please review" and "call
		// the partner", the added entry holds none, and the forward to Sign holds "sign it".
		// Descriptions such as &WF_START are keys.
		assertEquals(List.of("Review &WF_START 2", "Review partner called 0", "Sign &WF_FORWARD 1"), history);
		// The XML renders those keys in the language asked for, here German, with the comments
		// placed among the entries by time.
		assertInOrder(task.getHistoryXML("DE"), "Prozess gestartet", "call the partner", "partner called",
				"Weitergeleitet");
		assertInOrder(task.getHistoryXML(), "Process started", "Forwarded");
		// With false, getHistoryXML2 lists newest first, so the sequence runs backwards from the
		// forward comment to the start.
		assertInOrder(task.getHistoryXML2("EN", false), "sign it", "Forwarded", "partner called", "call the partner",
				"please review", "Process started");

		// A second process on the same contract gives the document two histories: the first with
		// three entries, the new one with one.
		alice.executeStartProcess("ContractReview", new ActorInfoImpl("alice"), null, contract);
		final List<HistoryInfo[]> histories = alice.getDocHistories(contract);
		assertEquals("3 1", histories.get(0).length + " " + histories.get(1).length);
		assertInOrder(alice.getDocHistoriesXML(contract, "DE").get(0), "Prozess gestartet", "Weitergeleitet");
		assertInOrder(alice.getDocHistoriesXML2(contract, "EN").get(0), "Process started", "please review",
				"call the partner", "Forwarded", "sign it");
		// An unknown language code such as en-US makes the call fail with SaWorkflowException.
		assertThrows(SaWorkflowException.class, () -> task.getHistoryXML("en-US"));
	}

	@Test
	void historyEntriesWithoutDateComeFirstAscendingAndLastDescending() throws Exception {
		final HistoryToXML xml = new HistoryToXML((SaClassicConnectorImpl) StandIn.logon("alice", "wonderland"));
		final HistoryInfo[] history = { new HistoryInfoImpl(new Date(2000), "Review", "alice", "dated", new CommentInfo[0]),
				new HistoryInfoImpl(null, "Review", "alice", "undated", new CommentInfo[0]) };
		final CommentInfo[] comments = { new CommentInfoImpl("remark", "bob", new Date(1000), 0) };
		// With true, the undated entry leads and dated items ascend, so the remark at 1000 ms
		// comes before the entry at 2000 ms.
		assertInOrder(xml.historyToXML2(history, comments, "EN", true), "undated", "remark", "dated");
		// With false the same items descend, and the undated entry moves to the end.
		assertInOrder(xml.historyToXML2(history, comments, "EN", false), "dated", "remark", "undated");
	}

	/**
	 * Each search starts one past the previous match, so a part must start after the one before
	 * it. For text "ab" with parts "a" and "b", a is found at 0 and b at 1. A missing part gives
	 * -1, which fails next > at.
	 */
	private static void assertInOrder(String text, String... parts) {
		int at = -1;
		for (String part : parts) {
			final int next = text.indexOf(part, at + 1);
			assertTrue(next > at, part + " after " + at + " in " + text);
			at = next;
		}
	}

	/** The commands a task offers follow its box and step; transitionsOnly keeps WF_FORWARD to WF_ASSIGNTOME. */
	@Test
	void offersCommandsOfTheTasksStep() throws Exception {
		// Starts an invoice process without an attachment and forwards it to bob; bob's connector
		// then opens the same task from its task info.
		final SaWFConnector alice = SaWFConnectorImplTest.workflow("alice", "wonderland");
		final SaWFTask task = alice.getTask(alice.executeStartProcess("InvoiceApproval", new ActorInfoImpl("alice"),
				null, null));
		task.executeForward(1, new ActorInfoImpl("bob"));
		final SaWFConnector bob = SaWFConnectorImplTest.workflow("bob", "builder");
		final SaWFTask release = bob.getTask(task.getTaskInfo());
		// Reassigning hands Release from bob to legal, and the task is untaken again, offering
		// only WF_TAKE.
		release.executeReassign();
		assertEquals("Release legal", actor(release));
		assertEquals(List.of("WF_TAKE"), names(release.getCommandInfos(false)));
		release.executeTake();
		assertTrue(names(release.getCommandInfos(false)).containsAll(List.of("WF_NOTRESPONSIBLE", "WF_SETUSER")));
		// Once taken, the task offers the two WF_FORWARD commands named by their target step, then
		// approve, reject, rework, put back and reassign, in this order.
		assertEquals(List.of("WF_FORWARD release", "WF_FORWARD query", "WF_APPROVE", "WF_REJECT", "WF_REWORK",
				"WF_PUTBACK", "WF_REASSIGN"), names(release.getCommandInfos()));
		// Rejecting sends the task back to Check, held by alice, and bob's task object then offers
		// no commands.
		release.executeReject(null);
		assertEquals("Check alice", actor(release));
		assertEquals(0, release.getCommandInfos().length);
	}

	/** A task object is refused once its task ended or after an asynchronous command. */
	@Test
	void refusesTasksNoLongerValid() throws Exception {
		final SaWFConnector alice = SaWFConnectorImplTest.workflow("alice", "wonderland");
		final SaWFTask task = alice.getTask(alice.executeStartProcess("ContractReview", new ActorInfoImpl("alice"),
				null, null));
		// executeCommand refuses WF_START on an existing task with this message.
		assertEquals("Command start not supported from task.", assertThrows(SaWorkflowException.class,
				() -> task.executeCommand(new CommandInfoImpl(CommandId.WF_START, null, true, 0, false, false),
						"ContractReview", null, null, null, 0)).getMessage());
		final String id = task.getTaskInfo().getProcessInfo().getTaskID();
		// With sync off, a command leaves this task object invalid, so the next call on it fails
		// with "Task invalidated."; the process can still be fetched again by ID.
		task.setSync(false);
		task.executeInactivate();
		assertEquals("Task invalidated.", assertThrows(SaWorkflowException.class, task::executeActivate).getMessage());
		final SaWFTask paused = alice.getTask(id);
		// The inactive process offers only run and terminate in the list with false.
		assertEquals(List.of("WF_RUN", "WF_TERMINATE"), names(paused.getCommandInfos(false)));
		// Terminating ends the process, so both the task object and a fresh lookup by ID report
		// "Task is null.".
		paused.executeTerminate();
		assertEquals("Task is null.", assertThrows(SaWorkflowException.class, paused::getTaskInfo).getMessage());
		assertEquals("Task is null.", assertThrows(SaWorkflowException.class, () -> alice.getTask(id)).getMessage());
	}
}
