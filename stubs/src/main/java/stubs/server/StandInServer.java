/*
 * Stand-in for the document server, which is not part of this code base (test classpath only).
 * It creates an RMI registry on 127.0.0.1 and binds "SaRMISystem" and "SaRMIServer" there. Its
 * state lives in an in-memory H2 database and in maps, all computed from what clients send.
 */
package stubs.server;

import com.sydador.rmi.InstanceHolder;
import com.sydador.rmi.common.SaRMIServerCommand;
import com.sydador.rmi.common.SaRMISystemCommand;

import java.io.IOException;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.rmi.RemoteException;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;
import java.rmi.server.RMIClientSocketFactory;
import java.rmi.server.RMIServerSocketFactory;
import java.rmi.server.UnicastRemoteObject;
import java.util.HashMap;
import java.util.Map;

public final class StandInServer {

	private final Store store;
	private final Registry registry;
	private final SaRMISystemCommand system;
	private final SaRMIServerCommand server;

	private StandInServer(String host, int port, RMIClientSocketFactory clientSockets,
			RMIServerSocketFactory serverSockets) throws Exception {
		// the objects' stubs carry this address
		System.setProperty("java.rmi.server.hostname", host);
		store = new Store(host, port);
		registry = LocateRegistry.createRegistry(port, clientSockets, serverSockets);
		system = new SystemCommand(store);
		// each remote call goes to the part that has a public method of the same signature
		final Parts parts = new Parts(SaRMIServerCommand.class, new SessionPart(store), new SettingsPart(store),
				new DocumentPart(store), new QueryPart(store), new FolderPart(store), new WorkflowPart(store),
				new OperationPart(store));
		server = (SaRMIServerCommand) Proxy.newProxyInstance(StandInServer.class.getClassLoader(),
				new Class<?>[] { SaRMIServerCommand.class }, parts);
		registry.rebind("SaRMISystem", UnicastRemoteObject.exportObject(system, port, clientSockets, serverSockets));
		registry.rebind("SaRMIServer", UnicastRemoteObject.exportObject(server, port, clientSockets, serverSockets));
		InstanceHolder.set(SaRMIServerCommand.class, server);
	}

	/**
	 * Starts a server whose registry and objects listen on 127.0.0.1 at the port.
	 */
	public static StandInServer start(int port) throws Exception {
		return start("127.0.0.1", port);
	}

	/**
	 * Starts a server whose registry and objects listen on the address (127.0.0.x) at the port.
	 */
	public static StandInServer start(String host, int port) throws Exception {
		return new StandInServer(host, port, null, new BoundSockets(InetAddress.getByName(host)));
	}

	/**
	 * Starts a server with the given socket factories (for example SSL ones).
	 */
	public static StandInServer start(String host, int port, RMIClientSocketFactory clientSockets,
			RMIServerSocketFactory serverSockets) throws Exception {
		return new StandInServer(host, port, clientSockets, serverSockets);
	}

	public Store store() {
		return store;
	}

	/** Takes the objects and the registry off the network; clients then see a lost connection. */
	public void stop() throws RemoteException {
		UnicastRemoteObject.unexportObject(server, true);
		UnicastRemoteObject.unexportObject(system, true);
		UnicastRemoteObject.unexportObject(registry, true);
		store.close();
	}

	/** Usage: StandInServer [port [address]], the port defaults to 1099, the address to 127.0.0.1. */
	public static void main(String[] args) throws Exception {
		final int port = args.length > 0 ? Integer.parseInt(args[0]) : 1099;
		final String host = args.length > 1 ? args[1] : "127.0.0.1";
		start(host, port);
		System.out.println("Stand-in server listening on " + host + ":" + port);
		Thread.currentThread().join();
	}

	/** Server sockets bound to one address only. */
	private static final class BoundSockets implements RMIServerSocketFactory {
		private final InetAddress address;

		BoundSockets(InetAddress address) {
			this.address = address;
		}

		@Override
		public ServerSocket createServerSocket(int port) throws IOException {
			return new ServerSocket(port, 50, address);
		}

		@Override
		public boolean equals(Object obj) {
			return obj instanceof BoundSockets && ((BoundSockets) obj).address.equals(address);
		}

		@Override
		public int hashCode() {
			return address.hashCode();
		}
	}

	/** Hands each call of an interface to the first part with a public method of the same signature. */
	private static final class Parts implements InvocationHandler {
		private final Map<Method, Object> targets = new HashMap<>();
		private final Map<Method, Method> implementations = new HashMap<>();

		Parts(Class<?> api, Object... parts) {
			for (Method method : api.getMethods()) {
				for (Object part : parts) {
					try {
						implementations.put(method, part.getClass().getMethod(method.getName(), method.getParameterTypes()));
						targets.put(method, part);
						break;
					} catch (NoSuchMethodException e) {
						// the next part may have it
					}
				}
			}
		}

		@Override
		public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
			if (method.getDeclaringClass() == Object.class) {
				return method.invoke(this, args);
			}
			final Method implementation = implementations.get(method);
			if (implementation == null) {
				throw new RemoteException("The stand-in server does not offer " + method.getName());
			}
			try {
				return implementation.invoke(targets.get(method), args);
			} catch (InvocationTargetException e) {
				throw e.getCause();
			}
		}
	}
}
