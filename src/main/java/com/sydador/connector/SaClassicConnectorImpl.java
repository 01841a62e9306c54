/*
 * Serves the classic connector API over one RMI client command per instance: constructors connect
 * and check the interface version, and most public methods run statusCheck or tokenCheck before
 * forwarding to that connection. Document create and update paths follow one order on the
 * connection: create or save the node, clear and write content, set variables and element marks,
 * then store with the configured commit mode. Reads can pass through a shared document cache, and
 * renditions come from a ServiceLoader render engine on a shared thread pool with their own cache.
 * Configuration, caches, engine and release settings are static and shared by every instance, and
 * the public methods are synchronized on the instance.
 */
package com.sydador.connector;

import com.google.common.base.Preconditions;
import com.sydador.bean.ContentStream;
import com.sydador.bean.SaDocAccessDataImpl;
import com.sydador.bean.SapDocInfo;
import com.sydador.bean.UpdateDocumentInfo;
import com.sydador.cache.CacheManager;
import com.sydador.cache.CacheManagerSingleton;
import com.sydador.cache.DocumentCache;
import com.sydador.cache.FileCache;
import com.sydador.cache.data.HDocCacheKey;
import com.sydador.cache.data.RenditionCacheKey;
import com.sydador.cache.exception.CacheException;
import com.sydador.cache.util.stream.TeeInputStream;
import com.sydador.common.io.InputStreamDescriptor;
import com.sydador.common.lang.string.Strings;
import com.sydador.common.lang.threads.Threads;
import com.sydador.config.SaJMXConfiguration;
import com.sydador.config.SaJMXConstants;
import com.sydador.connector.authentication.Credentials;
import com.sydador.connector.authentication.LicenseType;
import com.sydador.connector.authentication.Session;
import com.sydador.connector.authentication.keys.NtlmKey;
import com.sydador.connector.authentication.keys.UsernamePasswordKey;
import com.sydador.connector.exceptions.ConnectorExceptions;
import com.sydador.connector.exceptions.CorruptInterfaceVersion;
import com.sydador.connector.formats.SourceFormat;
import com.sydador.connector.formats.TargetFormat;
import com.sydador.connector.options.Options;
import com.sydador.connector.options.TimeOut;
import com.sydador.connector.render.engine.RenderEngine;
import com.sydador.connector.renditions.Rendition;
import com.sydador.connector.renditions.Renditions;
import com.sydador.connector.renditions.exceptions.FormatNotSupportedException;
import com.sydador.connector.renditions.exceptions.PreconditionFailedException;
import com.sydador.connector.renditions.exceptions.RenderingException;
import com.sydador.connector.rmi.SaRMIClientCommand;
import com.sydador.connector.rmi.SaRMIClientCommandImpl;
import com.sydador.connector.rmi.SaRMIServerInfo;
import com.sydador.connector.structures.Element;
import com.sydador.connector.structures.identifiers.DocumentId;
import com.sydador.connector.wf.SaWFConnector;
import com.sydador.connector.wf.SaWFConnectorImpl;
import com.sydador.constants.SaConstants;
import com.sydador.constants.SaFolderConstants;
import com.sydador.exception.SaAuthenticationException;
import com.sydador.exception.SaBarcodeException;
import com.sydador.exception.SaConnectException;
import com.sydador.exception.SaDBException;
import com.sydador.exception.SaDDCException;
import com.sydador.exception.SaFolderException;
import com.sydador.exception.SaFolderNameException;
import com.sydador.exception.SaGetNodeException;
import com.sydador.exception.SaJCRException;
import com.sydador.exception.SaLockException;
import com.sydador.exception.SaSapUrlException;
import com.sydador.exception.SaSetACLException;
import com.sydador.exception.SaSetContentException;
import com.sydador.exception.SaSetNodeException;
import com.sydador.exception.SaSystemException;
import com.sydador.exception.StreamVerificationException;
import com.sydador.exception.wf.SaWorkflowException;
import com.sydador.folder.FolderUpdateInfo;
import com.sydador.folder.SaFolderClass;
import com.sydador.intf.DDC;
import com.sydador.intf.MutableUserInformation;
import com.sydador.intf.SaAcl;
import com.sydador.intf.SaDocAccessData;
import com.sydador.intf.SaDocInfo;
import com.sydador.intf.SaDocumentInfo;
import com.sydador.intf.SaEvent;
import com.sydador.intf.SaEventListener;
import com.sydador.intf.SaFieldDescription;
import com.sydador.intf.SaFolderSaveInfo;
import com.sydador.intf.SaLockInfo;
import com.sydador.intf.SaPropertyValue;
import com.sydador.intf.SaSaveInfo;
import com.sydador.intf.SaStatusEventListener;
import com.sydador.intf.SaSystemInfo;
import com.sydador.intf.SaSystemSetting;
import com.sydador.intf.SaUserInfo;
import com.sydador.intf.SaUserSetting;
import com.sydador.intf.SaUserSettingType;
import com.sydador.intf.SaVersionData;
import com.sydador.intf.UsersRights;
import com.sydador.intf.wf.BoxDefinition;
import com.sydador.intf.wf.CommandInfo;
import com.sydador.intf.wf.CommentInfo;
import com.sydador.intf.wf.ContextInfo;
import com.sydador.intf.wf.HistoryInfo;
import com.sydador.intf.wf.TaskAuditInfo;
import com.sydador.intf.wf.TaskInfo;
import com.sydador.intf.wf.WorkflowMember;
import com.sydador.jni.SaJNIDocAccessData;
import com.sydador.jni.SaJNIReadBuffer;
import com.sydador.operations.Operation;
import com.sydador.operations.document.GetDocumentInfo;
import com.sydador.operations.user.GetCurrentUserInfo;
import com.sydador.operations.user.SetCurrentUserPresent;
import com.sydador.operations.user.UpdateCurrentUserInformation;
import com.sydador.operations.workflow.GetProcessDefinitions;
import com.sydador.osgi.server.plugin.workflow.converter.BpmnImportCallback;
import com.sydador.osgi.server.plugin.workflow.converter.BpmnImportDescription;
import com.sydador.rmi.SaACLRights;
import com.sydador.rmi.SaFeature;
import com.sydador.rmi.SaFolderClassSearchInfo;
import com.sydador.rmi.SaFolderSaveInfoImpl;
import com.sydador.rmi.SaQueryInfo;
import com.sydador.rmi.SaRMIInputStreamSeekable;
import com.sydador.settings.PropertyWrapper;
import com.sydador.settings.Setting;
import com.sydador.settings.SettingSearchInfo;
import com.sydador.settings.SettingSearchResult;
import com.sydador.settings.SystemFileKind;
import com.sydador.structures.DocumentInfo;
import com.sydador.structures.LinkInfo;
import com.sydador.util.ClassicConnectorUtil;
import com.sydador.util.MatchKind;
import com.sydador.util.SaStringHelper;
import com.sydador.util.SydadorDataType;
import com.sydador.wf.BoxCountType;
import com.sydador.wf.ProcessDefinitionDescriptor;

import java.io.FileNotFoundException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.ServiceLoader;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeoutException;

import jcifs.smb.NtlmPasswordAuthentication;

import org.apache.log4j.Logger;

/**
 * Each instance owns one RMI client command and at most one logged-on session. statusCheck guards
 * against a construction that failed, and tokenCheck additionally requires a live session before
 * any server call that needs one.
 */
public final class SaClassicConnectorImpl implements SaClassicConnector {
  /**
   * local logger
   */
  @SuppressWarnings( { "UnusedDeclaration" })
  private static final Logger LOGGER = Logger.getLogger(SaClassicConnectorImpl.class);
  /**
   * the RMI Connector
   */
  private SaRMIClientCommand connector;
  /**
   * the settings
   */
  private Properties settings;
  /**
   * is the RMI version correct?
   */
  private boolean correctRMIVersion;
  /**
   * a message, in case the connector fails initialization.
   */
  private String initializationFailureMessage;
  /**
   * Application-wide configuration singleton. Its config type stays NONE until the first
   * constructor to run sets it, and later constructors leave it unchanged, so the first connector
   * built decides the configuration for the whole JVM.
   */
  private static SaJMXConfiguration config = SaJMXConfiguration.getInstance();
  /**
   * Shared by all instances. The first init that finds it null looks it up from the cache manager;
   * if the manager has no such cache or throws, it stays null and every read goes straight to the
   * server.
   */
  private static DocumentCache docCache;
  /**
   * Rendition cache, looked up only when a render engine was found; null turns off caching of
   * rendered pages, and getRendition then renders on every call.
   */
  private static FileCache<RenditionCacheKey> renderCache;
  /**
   * Release-feature flag, read on the first isReleaseActive call and then kept for the whole JVM;
   * null means it has not been read from the server yet.
   */
  private static Boolean isReleaseFeature = null;
  /**
   * ACL name for released documents, read once from the Release user setting; it stays null, and
   * is read again on the next call, when that setting has no ACL entry.
   */
  private static String releaseAclName;
  /**
   * Fixed-size pool that runs render jobs; it is created together with the renderer and shut down
   * by a JVM shutdown hook.
   */
  private static ExecutorService renderService;
  /**
   * Render engine chosen once per JVM in renderInitialization; null means no rendering, and
   * getRendition then fails its precondition check.
   */
  private static RenderEngine renderer;

  /**
   * Source of the document and render caches; it is the singleton unless the constructor taking a
   * CacheManager set it before init runs.
   */
  private CacheManager cacheManager;

  private ClassicConnectorUtil connectorUtil = new ClassicConnectorUtil();

  /**
   * Generic construction method, also used by the other constructors. Establishes the connection to the server and
   * connects to the backend.
   * The first call creates the application wide configuration. The DocumentCache is only looked up while it has
   * not been loaded yet.
   *
   * @param config the path to the config file
   */
  private void init(String config) {
    // Every failure is caught below, so constructors never throw. A version mismatch leaves
    // correctRMIVersion false, any other throwable stores its message, and the next statusCheck
    // reports the problem to the caller.
    try {
      //make sure cache manager is initialized
      if (cacheManager == null) {
        // Replaced only when no manager was injected; the two-argument Properties constructor sets
        // the field before calling init, so its manager is kept.
        cacheManager = CacheManagerSingleton.getInstance();
      }

      // Locked on the class because config is static: two connectors built at the same time must
      // not both configure it or both set up Log4j.
      synchronized (SaClassicConnectorImpl.class) {
        if (SaClassicConnectorImpl.config.getConfigType() == SaJMXConstants.ConfigVariant.NONE) {
          try {
            // A missing config file is only logged; construction goes on and still tries to reach
            // the server with whatever configuration results.
            SaClassicConnectorImpl.config.setConfigType(SaJMXConstants.ConfigVariant.CC, config);
          } catch (FileNotFoundException e) {
            LOGGER.error("Failed to configure sydador.properties: ", e);
          }

          //set up log4j
          try {
            // Log4j problems of any kind are logged and swallowed so that they cannot stop the
            // connection from being built.
            SaClassicConnectorImpl.config.configureLog4j(SaJMXConstants.ConfigKey.CC_LOG4J);
          } catch (Throwable e) {
            LOGGER.error("Failed to configure Log4j: ", e);
          }
        }
      }

      //prepare connector
      connector = new SaRMIClientCommandImpl();
      //version check
      versionCheck();
      //fetch settings
      this.settings = connector.loadSettings("ApplicationServer");
      //report server settings if no backend section is configured yet
      if (!SaClassicConnectorImpl.config.hasSection(SaJMXConstants.ConfigKey.BACKEND)) {
        // Runs only while the configuration has no backend section, so the server's system command
        // and the ApplicationServer settings are handed to the configuration once, not on every
        // construction.
        SaClassicConnectorImpl.config.newBackendProperties(
            connector.getSystemConnector().getSaSystemCommand(), settings);
      }
      if (LOGGER.isDebugEnabled()) {
        LOGGER.debug("SaClassicConnector object created.");
      }
      //initialize cache, if required
      if (docCache == null) {
        try {
          // The cast assumes the cache registered under this name is a DocumentCache. A null
          // result or a CacheException leaves docCache null, and lookupCache and
          // readDocumentInternal then skip caching.
          docCache = (DocumentCache) cacheManager.getCache("DocumentCache");
          if (docCache == null) {
            LOGGER.debug("Failed to load document cache. No cache is used");
          }
        } catch (CacheException e) {
          LOGGER.debug("Failed to load document cache. No cache is used", e);
        }
      }
      //initialize render engine, if required
      renderInitialization();
    } catch (CorruptInterfaceVersion e) {
      // Set explicitly even though versionCheck clears it first, so that statusCheck raises the
      // wrong-version error on every later call.
      this.correctRMIVersion = false;
      LOGGER.error(
          "Failed to create an instance of the SaClassicConnector because of a Version mismatch "
              + "between Server and Connector.", e);
    } catch (Throwable e) {
      // The stored message makes statusCheck throw a system exception carrying it on every later
      // call to this instance.
      this.initializationFailureMessage = e.getMessage();
      LOGGER.error("Failed to create an instance of the SaClassicConnector: ", e);
    }
  }

  /**
   * Initializes the render engine.
   * If a thread number is provided it will be used. Otherwise half of the available processor cores are used,
   * at least one.
   * If a engine class is provided, this engine will be searched and initialized.
   * Otherwise, the first engine found will be used.
   */
  private void renderInitialization() {
    // The renderer is static, so only the first instance to get here searches for an engine and
    // builds the pool. When no engine was found, each new instance searches again.
    if (renderer != null) {
      return;
    }

    // The default thread count is half the cores, rounded down: 8 cores give 4, and 1 core gives
    // 0, which the max below raises to 1.
    int availableCores = java.lang.Runtime.getRuntime().availableProcessors() / 2;
    // The render.engine.threads key in the basic section overrides the default; a configured 0 or
    // negative value also ends up as 1 after the max.
    int threadCount = SaClassicConnectorImpl.config
        .getIntProperty(SaJMXConstants.ConfigKey.CC_BASIC, "render.engine.threads", availableCores);
    // at least one processor
    threadCount = Math.max(threadCount, 1);
    //get the engine to be used.
    String renderEngineClassName = SaClassicConnectorImpl.config
        .getProperty(SaJMXConstants.ConfigKey.CC_BASIC, "render.engine.class");

    if (LOGGER.isInfoEnabled()) {
      LOGGER.info("Trying to render engine \"" + renderEngineClassName + "\" with " + threadCount + " parallel " +
          "threads.");
    }

    //iterate over all found render engines.
    final ServiceLoader<RenderEngine> engines = ServiceLoader.load(RenderEngine.class);
    final Iterator<RenderEngine> enginesIterator = engines.iterator();
    // Engines are tried in ServiceLoader order. With a class name set, only an exact match on the
    // fully qualified class name is taken; if none matches, renderer stays null, no pool or render
    // cache is created, and hasRenderEngine returns false.
    while (enginesIterator.hasNext()) {
      final RenderEngine next = enginesIterator.next();
      if (LOGGER.isInfoEnabled()) {
        LOGGER.info("Found render engine \"" + next.getClass().getName() + "\" on classpath.");
      }
      //if no class name is set, just use the first one found.
      if (renderEngineClassName == null || renderEngineClassName.isEmpty()) {
        renderer = next;
        break;
      }
      //check if found render engine class is the active one.
      if (next.getClass().getName().equals(renderEngineClassName)) {
        renderer = next;
        break;
      }
    }

    //if renderer is found, initialize.
    if (renderer != null) {
      // The pool uses daemon threads, so an idle pool does not keep the JVM alive on exit.
      renderService = Executors.newFixedThreadPool(threadCount, Threads.newDaemonThreadFactory());

      //add shutdown hook for render service.
      Runtime.getRuntime().addShutdownHook(new Thread(new Runnable() {
        // The pool is captured in a field of the hook, and shutdownNow at JVM exit interrupts any
        // render jobs still running.
        private ExecutorService service = renderService;

        @Override
        public void run() {
          service.shutdownNow();
        }
      }));
      LOGGER.info("Active render engine \"" + renderer.getClass().getName());

      //initialize render cache
      try {
        // Looked up only once an engine exists, with the same fallback as the document cache: null
        // or a CacheException means renditions are not cached.
        renderCache = (FileCache<RenditionCacheKey>) cacheManager.getCache("RenderCache");
        if (renderCache == null) {
          LOGGER.info("Failed to load render cache. No cache is used");
        }
      } catch (CacheException e) {
        LOGGER.info("Failed to load render cache. No cache is used", e);
      }
    }

  }

  /**
   * Creates a connection from the connector to the backend.
   */
  public SaClassicConnectorImpl() {
    // No config path is given, so the first construction passes null on to setConfigType.
    init(null);
  }

  /**
   * Uses the given file path for the application configuration, but only if no earlier connector
   * has configured it yet.
   */
  public SaClassicConnectorImpl(String configPath) {
    init(configPath);
  }

  /**
   * Creates a connection from the connector to the backend.
   *
   * @param configuration some properties to be used as configuration
   */
  public SaClassicConnectorImpl(Properties configuration) {

    // Configures from the given properties only if no earlier connector did; otherwise they are
    // ignored. init then finds the config type already set and skips its own configuration step.
    synchronized (this) {
      if (SaClassicConnectorImpl.config.getConfigType() == SaJMXConstants.ConfigVariant.NONE) {
        try {
          SaClassicConnectorImpl.config.setConfigType(SaJMXConstants.ConfigVariant.CC, configuration);
          //set up log4j
          SaClassicConnectorImpl.config.configureLog4j(SaJMXConstants.ConfigKey.CC_LOG4J);
        } catch (Throwable e) {
          LOGGER.error("Failed to configure Log4j: ", e);
        }
      }
    }

    //Init with a mock config that does not end up in something(eg properties file) . Then this value will be ignored
    init("");
  }

  /**
   * Creates a connection from the connector to the backend.
   *
   * @param configuration some properties to be used as configuration
   */
  public SaClassicConnectorImpl(Properties configuration, CacheManager cacheManager) {

    // Same as the Properties constructor, but also injects the cache manager, so init does not
    // fall back to the singleton for the document and render caches.
    synchronized (this) {
      if (SaClassicConnectorImpl.config.getConfigType() == SaJMXConstants.ConfigVariant.NONE) {
        try {
          SaClassicConnectorImpl.config.setConfigType(SaJMXConstants.ConfigVariant.CC, configuration);
          //set up log4j
          SaClassicConnectorImpl.config.configureLog4j(SaJMXConstants.ConfigKey.CC_LOG4J);
        } catch (Throwable e) {
          LOGGER.error("Failed to configure Log4j: ", e);
        }
      }
      this.cacheManager = cacheManager;
    }

    //Init with a mock config that does not end up in something(eg properties file) . Then this value will be ignored
    init("");
  }

  /**
   * @see SaClassicConnector#getConfiguration(String)
   */
  public synchronized Properties getConfiguration(String section)
      throws SaSystemException, SaAuthenticationException {
    // Needs only a successful construction, not a logged-on session.
    statusCheck();
    return connector.loadSettings(section);
  }

  /**
   * @see SaClassicConnector#stopServer()
   */
  @Deprecated
  public synchronized void stopServer()
      throws SaSystemException, SaAuthenticationException {
    return;
  }

  /**
   * @see SaClassicConnector#getDefinitions()
   */
  public synchronized String[] getDefinitions()
      throws SaSystemException, SaAuthenticationException {
    tokenCheck();
    return connector.loadDDCNames();
  }

  /**
   * @see SaClassicConnector#getFolderDefinitions()
   */
  public synchronized String[] getFolderDefinitions()
      throws SaSystemException, SaAuthenticationException {
    tokenCheck();
    return connector.loadFolderDDCNames();
  }

  /**
   * @see SaClassicConnector#getDBDefinition(String)
   */
  public synchronized SaFieldDescription[] getDBDefinition(String name)
      throws SaSystemException, SaAuthenticationException {
    tokenCheck();

    try {
      // An unknown DDC name comes back as SaDDCException and is rethrown wrapped in
      // SaSystemException. Every create, update and folder write path uses this lookup to get its
      // field descriptions first.
      return connector.getFieldDescriptions(name);
    } catch (SaDDCException e) {
      throw new SaSystemException(e);
    }
  }

  /**
   * @see SaClassicConnector#logon(String, String, int, String)
   */
  public synchronized int logon(String username, String password, int type, String client)
      throws SaAuthenticationException, SaSystemException {

    // Maps the numeric type to a LicenseType, logs on with credentials and returns only the
    // session token.
    return logon(new UsernamePasswordKey(username, password, LicenseType.from(type), client)).token();
  }

  /**
   * @see SaClassicConnector#logon(NtlmPasswordAuthentication, int, String)
   */
  @Deprecated
  public synchronized int logon(NtlmPasswordAuthentication auth, int type, String client)
      throws SaAuthenticationException, SaSystemException {

    return logon(new NtlmKey(auth, type, client)).token();
  }

  /**
   * @see SaClassicConnector#logon(byte[], int,  String)
   */
  @Deprecated
  public synchronized int logon(byte[] token, int type, String client)
      throws SaAuthenticationException, SaSystemException {
    throw new SaSystemException("Not supported. Please use Waffle and WaffleKey to logon.");
  }

  /**
   * @see SaClassicConnector#logon(Credentials)
   */
  public synchronized Session logon(Credentials credentials)
      throws SaAuthenticationException, SaSystemException {
    // Only the construction is checked here, because the caller is not logged on yet.
    statusCheck();
    //check if there is already a correct connection
    if (connector.isAlive()) {
      // One session per instance: a second logon on a live connection is refused, so callers must
      // log off first or build another connector.
      throw new SaAuthenticationException("connection is already in use");
    }
    //logon via the RMI connector and pass on the session token to the server
    return connector.logon(credentials);
  }

  /**
   * @see SaClassicConnector#logoff()
   */
  public synchronized boolean logoff()
      throws SaAuthenticationException, SaSystemException {
    statusCheck();
    return connector.logoff();
  }

  /**
   * @see SaClassicConnector#readReleasedDocument(String, boolean, int)
   */
  public synchronized InputStream readReleasedDocument(
      String docHdoc,
      boolean currentRevision,
      int elementNumber)
      throws SaSystemException, SaAuthenticationException {
    // When the release feature is on and the document's SVRELEASE variable names a different hdoc,
    // that released hdoc is read as a fixed revision. currentRevision is forced to false so it is
    // not resolved on to the newest revision. In every other case the request passes through
    // unchanged.
    if (isReleaseActive()) {
      String releaseHdoc = getReleasedHdoc(docHdoc);
      if (releaseHdoc != null) {
        if (!docHdoc.equals(releaseHdoc)) {
          docHdoc = releaseHdoc;
          currentRevision = false;
        }
      }
    }
    return readDocument(docHdoc, currentRevision, elementNumber);
  }

  /**
   * @see SaClassicConnector#readDocument(String, boolean, int)
   */
  public synchronized InputStream readDocument(
      String docHdoc,
      boolean currentRevision,
      int elementNumber)
      throws SaSystemException, SaAuthenticationException {
    tokenCheck();

    // Passes this connector as the stream's monitor; getRendition passes a separate object
    // instead.
    return readDocumentInternal(docHdoc, currentRevision, elementNumber, this);

  }

  /**
   * Checks read access on the requested hdoc, resolves the newest revision if asked, then serves
   * the content element from the document cache or opens a seekable RMI stream to the server. On a
   * cache miss with a cache present, the stream is wrapped in a TeeInputStream that is given a new
   * cache entry for the resolved hdoc and element.
   */
  private InputStream readDocumentInternal(String docHdoc, boolean currentRevision, int elementNumber, Object monitor)
      throws SaSystemException, SaAuthenticationException {

    //check the access rights
    try {
      SaJNIDocAccessData accessData = null;
      accessData = connector.getNodeAccessData(docHdoc);
      // A null access record counts the same as a missing read right. The check uses the hdoc as
      // given, before any revision is resolved.
      if (accessData == null || !accessData.isReadable()) {
        throw new SaAuthenticationException("insufficient rights for accessing document; HDOC: "
            + docHdoc);
      }
    } catch (SaGetNodeException e) {
      throw new SaSystemException(
          "unable to load metadata for the document with HDOC: " + docHdoc);
    }

    // Cache keys use the resolved hdoc, so a current-revision read and an explicit read of that
    // same revision share one cache entry.
    String latestHdoc = docHdoc;
    if (currentRevision) {
      //get the latest revision
      latestHdoc = connector.resolveLatestHdoc(docHdoc);
    }
    //lookup in the cache
    InputStream docStream = lookupCache(latestHdoc, elementNumber);
    //return what we've found in the cache
    if (docStream != null) {
      if (LOGGER.isDebugEnabled()) {
        LOGGER.debug(
            "Node for CacheKey [docHdoc=" + latestHdoc + ", element=" + elementNumber + "] returned from cache.");
      }
      return docStream;
    }


    SaRMIInputStreamSeekable result =
        new SaRMIInputStreamSeekable(latestHdoc, false, elementNumber, connector, monitor);
    if (docCache != null) {
      try {
        HDocCacheKey key = new HDocCacheKey(latestHdoc, elementNumber);
        OutputStream outCacheStream = docCache.putStream(key);
        // The caller reads from the tee, so the cache entry is filled from the same server read
        // instead of a second download.
        return new TeeInputStream(result, outCacheStream);
      } catch (Exception e) {
        LOGGER.warn("Failed to get output stream from cache", e);
        // If no cache entry can be opened, the plain server stream is returned and the read still
        // succeeds.
        return result;
      }
    } else {
      return result;
    }
  }

  /**
   * Returns null when there is no document cache or when getStream throws, after logging.
   * Otherwise it returns what getStream gives, and a null there also sends readDocumentInternal to
   * the server.
   */
  private InputStream lookupCache(String docHdoc, int elementNumber) {
    if (docCache == null) {
      return null;
    }
    try {
      return docCache.getStream(new HDocCacheKey(docHdoc, elementNumber));
    } catch (Exception e) {
      LOGGER.error("Failed to get cache entry for "
          + "CacheKey [revisionId=" + docHdoc + ", element=" + elementNumber + "]", e);
      return null;
    }
  }

  /**
    * @see SaClassicConnector#readDocumentMetadata(String, String, String[])
    */
  public synchronized SaPropertyValue[] readDocumentMetadata(String documentSysRowID, String ddcName, String[] fields)
      throws SaSystemException, SaAuthenticationException {
    tokenCheck();

    try {
      return connector.readDocumentMetadata(documentSysRowID, ddcName, fields);
    } catch (SaGetNodeException e) {
      throw new SaSystemException("no document metadata found, SYSROWID: " + documentSysRowID +
          " " + e.getMessage());
    }
  }

  /**
   * @see SaClassicConnector#getFulltext(String, String)
   */
  @Deprecated
  public synchronized String getFulltext(String ddcName, String sysRowId)
      throws SaSystemException, SaAuthenticationException {
    tokenCheck();

    // This variant addresses the document by sys row id, with null hdoc, null field name and a
    // length of -1. The newer overload below passes the hdoc and leaves the sys row id null.
    return connector.getFulltext(ddcName, sysRowId, null, null, -1);
  }

  /**
  * @see SaClassicConnector#getFulltext(String, String, String, long)
  */
  public synchronized String getFulltext(String ddcName, String hdoc, String fieldName, long length)
      throws SaSystemException, SaAuthenticationException {
      tokenCheck();

      return connector.getFulltext(ddcName, null, hdoc, fieldName,length);
  }

  /**
   * @see SaClassicConnector#getThumbnail(String, int, int, boolean)
   */
  public synchronized byte[] getThumbnail(String hDoc, int widthX, int widthY, boolean color)
      throws SaSystemException, SaAuthenticationException {
    // Checked before the session: at least one of the two widths must be something other than -1.
    if (widthX == -1 && widthY == -1) {
      throw new SaSystemException("One of widthX and widthY must be defined.");
    }

    tokenCheck();

    return connector.getThumbnail(hDoc, widthX, widthY, color);
  }

  /**
   * Create a document.
   */
  @Deprecated
  public synchronized SaSaveInfo createDocument(String ddcName, Properties namevaluePairs, InputStream[] content,
      String versionComment)
      throws SaSystemException, SaAuthenticationException, SaDDCException {
    // Delegates with a null ACL string.
    return createDocument(ddcName, namevaluePairs, content, versionComment, null);
  }

  /**
   * @see SaClassicConnector#createDocument(String, java.util.Properties, java.io.InputStream[], String, String)
   */
  @Deprecated
  public synchronized SaSaveInfo createDocument(String ddcName, Properties namevaluePairs, InputStream[] content,
      String versionComment, String acls)
      throws SaSystemException, SaAuthenticationException, SaDDCException {
    tokenCheck();

    SaFieldDescription[] fieldDescriptions = getDBDefinition(ddcName);

    // Mandatory fields are checked unless SYSOUTLINERDATA is exactly 1. Any other value, or no
    // such key, keeps the check.
    boolean skipMandatoryCheck = false;
    // only check for mandatory for documents that are NO SydadorOutliner documents
    if (namevaluePairs.containsKey("SYSOUTLINERDATA")) {
      String flag = namevaluePairs.getProperty("SYSOUTLINERDATA");
      if ("1".equals(flag)) {
        skipMandatoryCheck = true;
      }
    }

    connectorUtil.checkProperties(fieldDescriptions, namevaluePairs, skipMandatoryCheck, ddcName);

    SaSaveInfo saveinfo = null;
    //createDocument: <ddc> -- (<key-> <value>)* 
    try {
      List<SaPropertyValue> saPropertyValues = null;
      try {
        saPropertyValues = connectorUtil.getSAPropertyValues(ddcName, fieldDescriptions, namevaluePairs);
      } catch (SydadorDataType.DataTypeConversionException dtce) {
        throw new SaSystemException(dtce.getMessage());
      }

      // On SaConnectException the whole create, clear and write sequence runs once more, and a
      // second connection failure is wrapped as SaSystemException. The DocumentInfo and cache
      // paths use the same single retry.
      try {
        saveinfo = connector.createDocument(ddcName, saPropertyValues);
        if (content != null) {
          // Content is touched only when streams are given: a null array creates a node without
          // content, and an empty array clears the content and writes nothing.
          connector.clearContent();

          for (InputStream stream : content) {
            connector.writeContent(stream);
          }
        }
      } catch (SaConnectException e) {
        try {
          saveinfo = connector.createDocument(ddcName, saPropertyValues);
          if (content != null) {
            connector.clearContent();

            for (InputStream stream : content) {
              connector.writeContent(stream);
            }
          }
        } catch (SaConnectException e1) {
          throw new SaSystemException(e1);
        }
      }

      // The store result replaces the create result as the return value. Create paths pass true
      // and update paths pass false here, and the commit mode comes from the ApplicationServer
      // settings.
      saveinfo = connector.storeDocument(true, getCommitMode(), versionComment, ddcName, acls);

    } catch (SaJCRException e) {
      StringBuilder sb = new StringBuilder();
      sb.append("Error creating document: : ").append(" ddcName: ").append(ddcName);
      throw new SaSystemException(sb.toString(), e);
    }

    return saveinfo;
  }

  /**
   * Validates the document against its DDC field descriptions, converts its values, writes node,
   * variables and content through createDocumentInternal, and then stores it with the configured
   * commit mode. Unlike the Properties variant, a JCR or stream-verification failure discards the
   * pending document before the error is rethrown.
   */
  public synchronized SaSaveInfo createDocument(DocumentInfo document)
      throws SaSystemException, SaAuthenticationException, SaDDCException {
    tokenCheck();

    String ddcName = document.getDdcName();
    SaFieldDescription[] fields = getDBDefinition(ddcName);

    connectorUtil.checkProperties(document, fields);

    SaSaveInfo saveinfo = null;
    //createDocument: <ddc> -- (<key-> <value>)*
    try {
      List<SaPropertyValue> saPropertyValues = null;
      try {
        saPropertyValues = SydadorDataType.convert(document, fields);
      } catch (SydadorDataType.DataTypeConversionException dtce) {
        throw new SaSystemException(dtce.getMessage());
      }

      try {
        saveinfo = createDocumentInternal(document, ddcName, saPropertyValues);
      } catch (SaConnectException e) {
        try {
          saveinfo = createDocumentInternal(document, ddcName, saPropertyValues);
        } catch (SaConnectException e1) {
          throw new SaSystemException(e1);
        }
      }

      saveinfo = connector.storeDocument(true, getCommitMode(), document.getVersionComment(), ddcName, document
          .getAcls());

    } catch (SaJCRException e) {
      connector.discardDocument();
      StringBuilder sb = new StringBuilder();
      sb.append("Error creating document: : ").append(" ddcName: ").append(ddcName);
      throw new SaSystemException(sb.toString(), e);
    } catch (StreamVerificationException sve) {
      connector.discardDocument();
      throw new SaSystemException("Stream validation failure. " + sve.getMessage(), sve);
    }

    return saveinfo;
  }

  /**
   * Creates the node and writes content in index order. Variables index 0 belongs to the document
   * itself and element i gets index i+1: with three streams where only the second carries
   * variables, setVariables is called once with index 2. The element mark is set only when content
   * exists and the selected image is not negative.
   */
  private SaSaveInfo createDocumentInternal(DocumentInfo document, String ddcName,
      List<SaPropertyValue> saPropertyValues)
      throws SaGetNodeException, SaDDCException, SaAuthenticationException, SaSystemException,
      SaConnectException, StreamVerificationException {

    ContentStream[] content = document.getContent();

    SaSaveInfo saveinfo = connector.createDocument(ddcName, saPropertyValues);
    Map<String, String> variables = document.getVariables();
    if (variables != null && variables.size() > 0) {
      connector.setVariables(0, variables);
    }

    if (content != null) {
      for (int i = 0; i < content.length; i++) {
        ContentStream stream = content[i];
        connector.writeContent(stream);
        variables = stream.getVariables();
        if (variables != null && variables.size() > 0) {
          connector.setVariables(i + 1, variables);
        }
      }
      if (document.getSelectedImage() >= 0) {
        connector.setElementMark(document.getSelectedImage());
      }
    }
    return saveinfo;
  }

  /**
   * Checks the link's properties the way a document's are checked, creates the link node and
   * stores it as a new document with the link's comment and ACLs; no content is written.
   */
  public synchronized SaSaveInfo createLink(LinkInfo link)
      throws SaSystemException, SaAuthenticationException, SaDDCException {
    tokenCheck();

    String ddcName = link.getDdcName();
    SaFieldDescription[] fields = getDBDefinition(ddcName);

    connectorUtil.checkProperties(link, fields);

    SaSaveInfo saveinfo = null;

    //createDocument: <ddc> -- (<key-> <value>)*
    try {
      saveinfo = connector.createLink(link);
      saveinfo = connector.storeDocument(true, getCommitMode(), link.getVersionComment(), ddcName, link.getAcls());
    } catch (SaJCRException e) {
      StringBuilder sb = new StringBuilder();
      sb.append("Error creating document: : ").append(" ddcName: ").append(ddcName);
      throw new SaSystemException(sb.toString(), e);
    }

    return saveinfo;
  }

  /**
   * Updates a document. The parameter content is an array that contains the new content of the document.
   *
   * @param ddcName       the class of the document
   * @param documentHDOC  the HDOC of the document
   * @param namevaluePairs    the name - value pairs of the metadata
   * @param content       the new content of the revision
   * @param versionComment the version comment
   * @return
   * @throws SaSystemException
   * @throws SaAuthenticationException
   * @throws SaDDCException
   */
  @Deprecated
  public synchronized SaSaveInfo updateDocument(String ddcName, String documentHDOC, Properties namevaluePairs,
      InputStream[] content, String versionComment)
      throws SaSystemException, SaAuthenticationException, SaDDCException {
    // Chain of legacy overloads: acls defaults to null, then resolveLinks to true, then checkin to
    // false.
    return updateDocument(ddcName, documentHDOC, namevaluePairs, content, versionComment, null);
  }

  /**
   * Lock a document
   * @param sysRowId of document.
   * @param ddcName of document.
   * @return
   * @throws SaSystemException
   * @throws SaAuthenticationException
   * @throws SaLockException
   */
  public synchronized boolean lockDocument(String sysRowId, String ddcName)
      throws SaSystemException, SaAuthenticationException, SaLockException {
    tokenCheck();
    try {
      return connector.lockNode(sysRowId, ddcName, 0, false);
    } catch (SaJCRException e) {
      throw new SaSystemException("Cannot lock document with SYSROWID: " + sysRowId, e);
    }
  }

  /**
   * Unlock a document
   * @param sysRowId of document.
   * @return
   * @throws SaSystemException
   * @throws SaAuthenticationException
   * @throws SaLockException
   */
  public synchronized boolean unlockDocument(String sysRowId, String ddcName)
      throws SaSystemException, SaAuthenticationException, SaLockException {
    tokenCheck();
    try {
      return connector.unlockNode(sysRowId, ddcName);
    } catch (SaGetNodeException e) {
      throw new SaSystemException(e);
    }
  }

  public synchronized SaDocInfo getDocumentInfo(String hDoc, boolean currentRevision, boolean resolveLinks)
      throws SaSystemException, SaAuthenticationException {
    // Defaults forceSizeDetermination to false.
    return getDocumentInfo(hDoc, currentRevision, resolveLinks, false);
  }

  public synchronized SaDocInfo getDocumentInfo(String hDoc, boolean currentRevision, boolean resolveLinks,
      boolean forceSizeDetermination)
      throws SaSystemException, SaAuthenticationException {
    // Runs as an Operation through invoke, which checks the session and hands over the token
    // before the remote call.
    return invoke(new GetDocumentInfo(hDoc, currentRevision, resolveLinks, forceSizeDetermination));
  }

  /**
   * Updates a document.
   *
   * @param ddcName       the class of the document
   * @param documentHDOC  the HDOC of the document
   * @param namevaluePairs    the name - value pairs of the metadata
   * @param content       the new content of the revision
   * @param versionComment the version comment
   * @param acls the ACLs of the document
   * @return
   * @throws SaSystemException
   * @throws SaAuthenticationException
   * @throws SaDDCException
   */
  @Deprecated
  public synchronized SaSaveInfo updateDocument(String ddcName, String documentHDOC, Properties namevaluePairs,
      InputStream[] content, String versionComment, String acls)
      throws SaSystemException, SaAuthenticationException, SaDDCException {
    return updateDocument(ddcName, documentHDOC, namevaluePairs, content, versionComment, acls, true);
  }

  @Deprecated
  public synchronized SaSaveInfo updateDocument(String ddcName, String documentHDOC, Properties namevaluePairs,
      InputStream[] content, String versionComment, String acls, boolean resolveLinks)
      throws SaSystemException, SaAuthenticationException, SaDDCException {
    return updateDocument(ddcName, documentHDOC, namevaluePairs, content, versionComment, acls, resolveLinks, false);
  }

  /**
   * Saves the metadata on the existing node, optionally replaces all content with the given
   * streams, and stores the result as an update with optional check-in. Mandatory fields are never
   * enforced here, because an update may carry only some of the fields.
   */
  @Deprecated
  public synchronized SaSaveInfo updateDocument(String ddcName, String documentHDOC, Properties namevaluePairs,
      InputStream[] content, String versionComment, String acls, boolean resolveLinks, boolean checkin)
      throws SaSystemException, SaAuthenticationException, SaDDCException {
    tokenCheck();

    SaFieldDescription[] fieldDescriptions = getDBDefinition(ddcName);

    // The hdoc is checked only after the DDC lookup, so an unknown DDC is reported before a
    // missing hdoc.
    if (null == documentHDOC || documentHDOC.length() == 0) {
      throw new SaSystemException("HDOC not set.");
    }

    connectorUtil.checkProperties(fieldDescriptions, namevaluePairs, true, ddcName);

    SaSaveInfo saveinfo = null;

    try {
      List<SaPropertyValue> metadata = null;

      try {
        metadata = connectorUtil.getSAPropertyValues(ddcName, fieldDescriptions, namevaluePairs);
      } catch (SydadorDataType.DataTypeConversionException dtce) {
        throw new SaSystemException(dtce.getMessage());
      }
      try {
        // Retried once on SaConnectException, as in createDocument. When streams are given they
        // replace all old elements, because clearContent runs first.
        saveinfo = connector.saveDocument(documentHDOC, ddcName, metadata, resolveLinks);

        if (content != null) {
          connector.clearContent();

          for (InputStream stream : content) {
            connector.writeContent(stream);
          }
        }
      } catch (SaConnectException e) {
        try {
          saveinfo = connector.saveDocument(documentHDOC, ddcName, metadata, resolveLinks);

          if (content != null) {
            connector.clearContent();

            for (InputStream stream : content) {
              connector.writeContent(stream);
            }
          }
        } catch (SaConnectException e1) {
          throw new SaSystemException(e1);
        }
      }

      // false marks an update; checkin is passed through unchanged to the store call.
      saveinfo = connector.storeDocument(false, getCommitMode(), versionComment, ddcName, acls, checkin);

    } catch (SaJCRException e) {
      throw new SaSystemException("Cannot update document with HDOC: " + documentHDOC, e);
    }
    return saveinfo;
  }

  /**
   * Update only giving parameters, for each null parameter
   * the current value is kept.
   *
   * @param updateInfo
   * @return SaSaveInfo
   * @throws SaSystemException
   * @throws SaAuthenticationException
   * @throws SaDDCException
   */
  public synchronized SaSaveInfo updateDocument(UpdateDocumentInfo updateInfo)
      throws SaSystemException, SaAuthenticationException, SaDDCException {
    tokenCheck();

    SaFieldDescription[] fields = getDBDefinition(updateInfo.getDdcName());

    if (null == updateInfo.getDocumentHDoc() || updateInfo.getDocumentHDoc().length() == 0) {
      throw new SaSystemException("HDOC not set.");
    }

    connectorUtil.checkProperties(fields, updateInfo.getMetadatas(), true, updateInfo.getDdcName());

    SaSaveInfo saveinfo = null;

    try {
      List<SaPropertyValue> metadata = null;

      try {
        metadata = SydadorDataType.convert(updateInfo, fields);
      } catch (SydadorDataType.DataTypeConversionException dtce) {
        throw new SaSystemException(dtce.getMessage());
      }
      try {
        saveinfo = connector.saveDocument(updateInfo.getDocumentHDoc(),
            updateInfo.getDdcName(), metadata, updateInfo.getResolveLinks());

        // Document-level variables use index 0, as in createDocumentInternal.
        Map<String, String> variables = updateInfo.getVariables();
        if (variables != null && variables.size() > 0) {
          connector.setVariables(0, variables);
        }

        // apply content
        ContentStream[] contentToUpdate = updateInfo.getContent();
        // A null content array leaves all elements untouched, while an empty array removes them
        // all.
        if (contentToUpdate != null) {
          // remove all content?
          if (contentToUpdate.length == 0) {
            connector.clearContent();
          } else {
            // get elements to remove
            List<Integer> toRemove = new ArrayList<Integer>();
            for (ContentStream content : contentToUpdate) {
              // Entries without a stream add no content. Position -1 or -2 clears everything; any
              // other position either changes variables on the existing element or marks that
              // element for removal.
              if (content.getInputStream() == null) {
                // remove all elements? (position -2 or -1)
                if (content.getPosition().equals(-2)
                    || content.getPosition().equals(-1)) {
                  connector.clearContent();
                } else {
                  // When variables are present the element is kept and only its variables change.
                  // Without them, only positions above 0 are queued for removal, so position 0 is
                  // never removed by this loop.
                  variables = content.getVariables();
                  if (variables != null && variables.size() > 0) {
                    // An existing element at position p takes variables index p+1; for example,
                    // position 2 updates index 3.
                    connector.setVariables(content.getPosition() + 1, variables);
                  } else if (content.getPosition() > 0) {
                    // remove current element at specified position (only if not the rendition document)
                    toRemove.add(content.getPosition());
                  }
                }
              } else {
                // position -1 replaces the existing content
                if (content.getPosition().equals(-1)) {
                  // With a stream, position -1 first clears the old content so that the new stream
                  // replaces it rather than adding to it.
                  connector.clearContent();
                }
                // append on current revision
                long maxElementCount = connector.writeContent(content);
                variables = content.getVariables();
                if (variables != null && variables.size() > 0) {
                  // The new element's variables go to the index that writeContent returns, not to
                  // position+1, because the stream was appended after the existing elements.
                  connector.setVariables((int) maxElementCount, variables);
                }
              }
            }

            // now remove the elements
            if (!toRemove.isEmpty()) {
              // Removals run only after all writes and variable updates, in one call that carries
              // every queued position.
              connector.removeElement(toRemove.toArray(new Integer[toRemove.size()]));
            }
          }
        }

        // set the selected image
        if (updateInfo.getSelectedImage() >= 0) {
          connector.setElementMark(updateInfo.getSelectedImage());
        }
      } catch (SaConnectException e) {
        // Any failure in this block discards the pending document, so a half-applied update is
        // never stored.
        connector.discardDocument();
        throw new SaSystemException(e);
      } catch (StreamVerificationException sve) {
        connector.discardDocument();
        throw new SaSystemException("Stream validation failure. " + sve.getMessage(), sve);
      }

      saveinfo = connector.storeDocument(false, getCommitMode(), updateInfo.getVersionComment(),
          updateInfo.getDdcName(), updateInfo.getAcls(), updateInfo.getCheckin());

    } catch (SaJCRException e) {
      connector.discardDocument();
      throw new SaSystemException("Cannot update document with HDOC: " + updateInfo.getDocumentHDoc(), e);
    }
    return saveinfo;
  }

  /**
   * @see SaClassicConnector#checkoutDocument(String)
   */
  public synchronized void checkoutDocument(String hDoc)
      throws SaSystemException, SaAuthenticationException, SaGetNodeException {
    tokenCheck();
    connector.checkoutDocument(hDoc);
  }

  /**
   * @see SaClassicConnector#discardCheckout(String)
   */
  public synchronized void discardCheckout(String hDoc)
      throws SaSystemException, SaAuthenticationException, SaGetNodeException {
    tokenCheck();
    //"discardCheckout: <docId> ".
    connector.dsicardCheckout(hDoc);
  }

  /**
   * @see SaClassicConnector#releaseDocument(String, String, String)
   */
  public synchronized void releaseDocument(String ddcName, String hDoc, String versionComment)
      throws SaSystemException, SaAuthenticationException, SaGetNodeException,
      SaSetNodeException, SaDDCException {
    tokenCheck();

    // Release requires the feature flag, and the document must exist in its current revision
    // before the release call is made.
    if (!isReleaseActive()) {
      throw new SaSystemException("Document not released, because feature is not set.");
    }

    SaDocInfo docInfo = getDocumentInfo(hDoc, true, false, false);
    if (docInfo == null) {
      throw new SaGetNodeException("Document with hdoc " + hDoc + " not found");
    }
    connector.releaseDocument(hDoc, versionComment);
  }

  /**
   * @see SaClassicConnector#isReleaseActive()
   */
  public synchronized boolean isReleaseActive()
      throws SaAuthenticationException, SaSystemException {
    tokenCheck();
    // Read once per JVM from the Release properties user setting of whichever session asks first,
    // and reused by every later call and instance. Boolean.valueOf makes true in any letter case
    // true and every other value false.
    if (isReleaseFeature == null) {
      SaUserSetting setting = connector.getUserSetting(
          SaUserSettingType.TYPE.PROPERTIES.name()
              + "|" + "Release");
      // The cast assumes the Release setting holds a properties entry.
      PropertyWrapper wrapper = (PropertyWrapper) setting.getEntry(PropertyWrapper.class);
      Properties properties = wrapper.getProperties();
      if (properties.containsKey("Use")) {
        Properties props = wrapper.getProperties();
        String useStr = (String) props.get("Use");
        isReleaseFeature = Boolean.valueOf(useStr);
      } else {
        isReleaseFeature = false;
      }
    }
    return isReleaseFeature;
  }

  /**
   * @see SaClassicConnector#getReleasedHdoc(String)
   */
  public synchronized String getReleasedHdoc(String oldHdoc)
      throws SaAuthenticationException, SaSystemException {
    tokenCheck();
    // Returns the input hdoc when the feature is off or when the current revision has no SVRELEASE
    // variable. A missing document is an error only while the feature is on.
    if (isReleaseActive()) {
      SaDocInfo docInfo = getDocumentInfo(oldHdoc, true, false);
      if (docInfo == null) {
        throw new SaSystemException("Document with hdoc " + oldHdoc + " not found");
      }
      Properties variables = docInfo.getVariableData();
      if (variables.containsKey("SVRELEASE")) {
        return variables.getProperty("SVRELEASE");
      }
    }
    return oldHdoc;
  }

  /**
   * Returns the name of the ACL configured for released documents.
   */
  public synchronized String getReleaseAclName()
      throws SaSystemException, SaAuthenticationException {
    // Goes through getUserSetting, so the first call needs a session; later calls return the
    // cached name without any check.
    if (releaseAclName == null) {
      SaUserSetting setting = getUserSetting(
          SaUserSettingType.TYPE.PROPERTIES.name()
              + "|" + "Release");
      PropertyWrapper wrapper = (PropertyWrapper) setting.getEntry(PropertyWrapper.class);
      Properties props = wrapper.getProperties();
      releaseAclName = (String) props.get("ACL");
    }
    return releaseAclName;
  }

  /**
   * @see SaClassicConnector#restoreVersion(String)
   */
  public synchronized SaSaveInfo restoreVersion(String versionID)
      throws SaSystemException, SaAuthenticationException, SaDDCException {
    tokenCheck();

    if (null == versionID || versionID.length() == 0) {
      throw new SaSystemException("VersionID not set.");
    }
    try {
      return connector.restoreVersion(versionID);
    } catch (SaGetNodeException e) {
      throw new SaSystemException("Cannot restore version with versionID: " + versionID, e);
    }
  }

  /**
   * @see SaClassicConnector#deleteDocument(String, int)
   */
  public synchronized void deleteDocument(String documentHDOC, int deleteType)
      throws SaSystemException, SaAuthenticationException, SaDDCException {
    tokenCheck();

    try {
      connector.deleteDocument(deleteType, documentHDOC);
    } catch (SaGetNodeException e) {
      throw new SaSystemException(e);
    }
  }

  /**
   * @see SaClassicConnector#getVersionIDs(String, String)
   */
  public synchronized List<String> getVersionIDs(String ddcName, String sysrowID)
      throws SaSystemException,
      SaAuthenticationException {
    tokenCheck();

    return connector.getVersionList(ddcName, sysrowID);
  }

  /**
   * @see SaClassicConnector#readVersionDocument(String, int)
   */
  public synchronized InputStream readVersionDocument(String docHdoc, int elementNumber)
      throws SaSystemException, SaAuthenticationException {

    // Reads exactly the given revision, without resolving to the latest, and still uses the
    // document cache.
    return readDocument(docHdoc, false, elementNumber);
  }

  /**
   * @see SaClassicConnector#readVersionMetadata(String)
   */
  public synchronized SaVersionData readVersionMetadata(String versionID)
      throws SaSystemException, SaAuthenticationException, SaDDCException {
    tokenCheck();

    try {
      return connector.readVersionMetadata(versionID);
    } catch (SaGetNodeException e) {
      throw new SaSystemException("Cannot read version metadata with versionID: " + versionID, e);
    }
  }

  /**
   * @see SaClassicConnector#readVersionDocumentFilename(String, int)
   */
  public synchronized String readVersionDocumentFilename(String docHdoc, int elementNumber)
      throws SaSystemException, SaAuthenticationException, SaDDCException {
    return readDocumentFilename(docHdoc, false, elementNumber);
  }

  /**
   * @see SaClassicConnector#search(String)
   */
  @Deprecated
  public synchronized List<SaPropertyValue[]> search(String hqlQuery)
      throws SaSystemException, SaAuthenticationException, SaDBException {
    // Wraps the query with no parameters and keeps only the value array of each result row.
    List<SaDocumentInfo> list = searchHQL(new SaQueryInfo(hqlQuery));
    List<SaPropertyValue[]> result = new ArrayList<>();
    for (SaDocumentInfo info : list) {
      result.add(info.getValues());
    }
    return result;
  }

  /**
   * @param hqlQuery object {@link SaQueryInfo}
   * @return
   */
  public synchronized List<SaDocumentInfo> searchHQL(SaQueryInfo hqlQuery)
      throws SaSystemException, SaAuthenticationException, SaDBException {
    tokenCheck();
    if (LOGGER.isDebugEnabled()) {
      // Parameter values are turned into text with toString only when debug logging is on.
      Map<String, Object> parameters = hqlQuery.getParameters();
      String paramString = "";

      for (Map.Entry<String, Object> entry : parameters.entrySet()) {
        paramString += entry.getKey() + " = " + entry.getValue().toString() + " ";
      }
      LOGGER.debug("searchHQL with query: '" + hqlQuery.getQueryString() + "' and parameters: " + paramString);
    }

    // Validation runs locally before the query reaches the server; a rejected query is logged and
    // raised as SaSystemException.
    if (!connectorUtil.validatedQueryString(hqlQuery.getQueryString())) {
      LOGGER.error("the query is not valid");
      throw new SaSystemException("the HQL query is not valid.");
    }

    return connector.getStringQueryResult(hqlQuery);
  }

  /**
   * @see SaClassicConnector#removeEvent(SaEvent)
   */
  @Deprecated
  public synchronized boolean removeEvent(SaEvent event)
      throws SaSystemException {
    //not supported in Classic Mode
    return true;
  }

  /**
   * @see SaClassicConnector#addListener(SaEventListener)
   */
  @SuppressWarnings({ "UnusedDeclaration" })
  @Deprecated
  public synchronized void addListener(SaEventListener listener)
      throws SaSystemException, SaAuthenticationException {
    // Still checks the construction, so a connector that failed to start reports its error even
    // here.
    statusCheck();
    //not supported in Classic Mode
    return;
  }

  /**
   * @see SaClassicConnector#removeListener(SaEventListener)
   */
  @SuppressWarnings({ "UnusedDeclaration" })
  @Deprecated
  public synchronized void removeListener(SaEventListener listener)
      throws SaSystemException {
    statusCheck();
    //not supported in Classic Mode
    return;
  }

  /**
   * @see SaClassicConnector#addListener(SaStatusEventListener)
   */
  @SuppressWarnings({ "UnusedDeclaration" })
  @Deprecated
  public synchronized void addListener(SaStatusEventListener listener)
      throws SaAuthenticationException, SaSystemException {
    statusCheck();
    //not supported in Classic Mode
    return;
  }

  /**
   * @see SaClassicConnector#removeListener(SaStatusEventListener)
   */
  @SuppressWarnings({ "UnusedDeclaration" })
  @Deprecated
  public synchronized void removeListener(SaStatusEventListener listener)
      throws SaSystemException {
    statusCheck();
    // not supported in Classic Mode
    return;
  }

  /**
   * Opens a read on the element only to take its filename from the first read buffer, then closes
   * that handle before returning the name.
   */
  public synchronized String readDocumentFilename(String docHdoc, boolean currentRevision, int elementNumber)
      throws SaSystemException, SaAuthenticationException, SaDDCException {
    tokenCheck();
    SaJNIReadBuffer readDocumentFirst = null;
    try {
      readDocumentFirst = connector.readDocumentFirst(docHdoc, currentRevision, elementNumber);
      String fileName = readDocumentFirst.getFileName();
      connector.closeDocument(readDocumentFirst.getHandle());
      return (fileName);
    } catch (SaGetNodeException e) {
      throw new SaSystemException("Cannot read document filename with HDOC: " + docHdoc, e);
    }
  }

  /**
   * @see SaClassicConnector#getACLNames(String)
   */
  public synchronized String getACLNames(String documentHDOC)
      throws SaSystemException, SaAuthenticationException, SaDDCException {
    tokenCheck();
    try {
      return connector.getACLNames(documentHDOC);
    } catch (SaGetNodeException e) {
      throw new SaSystemException("Cannot get ACL names with HDOC: " + documentHDOC, e);
    }
  }

  /**
   * @see SaClassicConnector#getAllACLs()
   */
  @Deprecated
  public synchronized List<String> getAllACLs()
      throws SaSystemException, SaAuthenticationException {
    tokenCheck();

    return connector.getAllACLs();
  }

  /**
   * @see SaClassicConnector#getInvolvedUsers(String)
   */
  public synchronized List<String> getInvolvedUsers(String documentHDOC)
      throws SaSystemException, SaAuthenticationException, SaDDCException {
    tokenCheck();

    try {
      // A null hdoc is refused locally. This SaSystemException is not caught by the clause below
      // and reaches the caller directly.
      if (null == documentHDOC) {
        throw new SaSystemException("Cannot get involved users with HDOC: <null>");
      }
      return connector.getInvolvedUsers(documentHDOC);
    } catch (SaGetNodeException e) {
      throw new SaSystemException("Cannot get involved users with HDOC: " + documentHDOC, e);
    }
  }

  /**
   * @see SaClassicConnector#setACLName(String, String, String, String)
   */
  public synchronized SaSaveInfo setACLName(String ddcname, String documentHDOC, String acl, String versionComment)
      throws SaSystemException, SaAuthenticationException, SaDDCException, SaSetACLException {
    tokenCheck();

    try {
      // The ACL change is stored with the configured commit mode, the same as document stores.
      return connector.setACLName(ddcname, documentHDOC, acl, getCommitMode(), versionComment);
    } catch (SaJCRException e) {
      throw new SaSystemException("Cannot set ACL name for document with HDOC: " + documentHDOC, e);
    }
  }

  /**
   * @see SaClassicConnector#getDocumentAccessData(String)
   */
  public synchronized SaDocAccessData getDocumentAccessData(String documentHDOC)
      throws SaSystemException, SaAuthenticationException {
    tokenCheck();

    SaJNIDocAccessData result;
    try {
      result = connector.getNodeAccessData(documentHDOC);
    } catch (SaGetNodeException e) {
      throw new SaSystemException(e);
    }
    // The raw JNI access data is wrapped for callers; whatever the server returned is passed to
    // the wrapper as it is.
    return new SaDocAccessDataImpl(result);
  }

  /**
   * Get lock info.
   */
  public synchronized SaLockInfo getLockInfo(String sysRowId)
      throws SaSystemException, SaAuthenticationException, SaLockException {
    tokenCheck();

    try {
      if (null == sysRowId) {
        throw new SaSystemException("Cannot get Lock Info for the given sysRowId : <null>");
      } else {
        return connector.getLockInfo(sysRowId);
      }
    } catch (SaGetNodeException e) {
      throw new SaSystemException(e);
    }
  }

  public synchronized boolean isActive() {
    // Reports whether the connector holds a non-zero token, without a server call; isAlive asks
    // the connector instead.
    return connector == null ? false : connector.getToken() != 0;
  }

  /**
   * @see SaClassicConnector#getCurrentUserName()
   */
  public synchronized String getCurrentUserName() {
    // Returns an empty string, not null, when there is no session.
    if (connector.getSession() != null) {
      return connector.getSession().username();
    }
    return "";
  }

  public synchronized SaWFConnector getWorkflowConnector()
      throws SaAuthenticationException, SaSystemException {

    statusCheck();
    // The workflow connector is built on this instance.
    return new SaWFConnectorImpl(this);
  }

  public synchronized List<TaskInfo> getTaskList(int[] ids, String filter, Map<String, Object> parameter)
      throws SaAuthenticationException, SaSystemException {
    tokenCheck();

    return connector.getTaskList(ids, filter, parameter);
  }

  public synchronized List<TaskAuditInfo> getTaskAuditList(int[] ids, String filter, Map<String, Object> parameter)
      throws SaAuthenticationException, SaSystemException {
    tokenCheck();

    return connector.getTaskAuditList(ids, filter, parameter);
  }

  public synchronized TaskInfo getTask(String taskID)
      throws SaAuthenticationException, SaSystemException {
    tokenCheck();

    return connector.getTask(taskID);
  }

  public synchronized TaskInfo getParentTask(String taskID)
      throws SaAuthenticationException, SaSystemException {
    tokenCheck();

    return connector.getParentTask(taskID);
  }

  public synchronized Collection<CommandInfo> getCommandInfos(String docUID)
      throws SaAuthenticationException, SaSystemException {
    tokenCheck();

    return connector.getCommandInfos(docUID);
  }

  public synchronized Collection<CommandInfo> getCommandInfos(String docUID, boolean transitionsOnly)
      throws SaAuthenticationException, SaSystemException {
    tokenCheck();

    return connector.getCommandInfos(docUID, transitionsOnly);
  }

  public synchronized List<BoxDefinition> getBoxDefinitions()
      throws SaAuthenticationException, SaSystemException {
    tokenCheck();

    return connector.getBoxDefinitions();
  }

  public synchronized Long getBoxCount(int boxId)
      throws SaAuthenticationException, SaSystemException {
    tokenCheck();

    // Returns only the total from the default count type; the null third argument is passed on as
    // it is.
    return connector.getBoxCount(boxId, BoxCountType.DEFAULT, null).getTotalCount();
  }

  public synchronized String executeCommand(ContextInfo contextInfo)
      throws SaAuthenticationException, SaSystemException, SaWorkflowException {
    tokenCheck();

    return connector.executeCommand(contextInfo);
  }

  public synchronized List<CommentInfo> getCommentInfos(String taskId)
      throws SaAuthenticationException, SaSystemException, SaWorkflowException {
    tokenCheck();

    return connector.getCommentInfos(taskId);

  }

  public synchronized List<HistoryInfo> getHistoryInfos(String taskId)
      throws SaAuthenticationException, SaSystemException, SaWorkflowException {
    tokenCheck();

    return connector.getHistoryInfos(taskId);

  }

  public synchronized List<List<HistoryInfo>> getCompleteHistoryInfos(String docId)
      throws SaAuthenticationException, SaSystemException, SaWorkflowException {
    tokenCheck();

    return connector.getCompleteHistoryInfos(docId);
  }

  public synchronized List<String> getWorkflowDefinitions()
      throws SaAuthenticationException, SaSystemException, SaWorkflowException {
    tokenCheck();

    return connector.getWorkflowDefinitions();

  }

  public synchronized List<ProcessDefinitionDescriptor> getWorkflowDefinitions(String ddcName)
      throws SaAuthenticationException, SaSystemException, SaWorkflowException {
    // tokenCheck() is inside this method
    return invoke(new GetProcessDefinitions(ddcName));
  }

  /**
   * Needs construction only, no session.
   */
  public synchronized String getWorkflowDdcName() throws SaSystemException {
    statusCheck();
    return connector.loadWorkflowDDCName();
  }

  public synchronized void addComment(String comment, String taskUID, int level)
      throws SaAuthenticationException, SaSystemException, SaWorkflowException {
    tokenCheck();

    connector.addComment(comment, taskUID, level);
  }

  public synchronized void addHistory(String description, String taskUID)
      throws SaAuthenticationException, SaSystemException, SaWorkflowException {
    tokenCheck();

    connector.addHistory(description, taskUID);
  }

  public synchronized boolean getOutOfOffice()
      throws SaAuthenticationException, SaSystemException {
    tokenCheck();

    return connector.getOutOfOffice();
  }

  public synchronized String getSubstitute()
      throws SaAuthenticationException, SaSystemException {
    tokenCheck();

    return connector.getSubstitute();
  }

  public synchronized void setOutOfOffice(boolean isOutOfOffice)
      throws SaAuthenticationException, SaSystemException {
    tokenCheck();

    connector.setOutOfOffice(isOutOfOffice);
  }

  public synchronized void setSubstitute(String substitute)
      throws SaAuthenticationException, SaSystemException {
    tokenCheck();

    connector.setSubstitute(substitute);
  }

  public synchronized WorkflowMember getMembers()
      throws SaAuthenticationException, SaSystemException {
    tokenCheck();

    return connector.getMembers();
  }

  public synchronized WorkflowMember getMember(WorkflowMember member, int type, String name)
      throws SaAuthenticationException, SaSystemException {
    tokenCheck();

    return connector.getMember(member, type, name);
  }

  /**
   * to be called before any operation to ensure that the application has been initialized
   * correctly.
   *
   * @throws SaSystemException the status wasn't fully configured
   */
  private void statusCheck() throws SaSystemException {
    // Checks run in a fixed order: a stored init failure message, then the RMI version, then a
    // missing connector. This way the most specific construction problem is the one reported.
    if (initializationFailureMessage != null) {
      ConnectorExceptions.throwSystemException( initializationFailureMessage );
    }
    if (!correctRMIVersion) {
      ConnectorExceptions.throwWrongRMIVersion();
    }
    if (connector == null) {
      ConnectorExceptions.throwMissingConnection( );
    }
  }

  /**
   * to be called before any operation with the RMI server to ensure that the connection has a correct state.
   *
   * @throws SaAuthenticationException the method is not authenticated
   * @throws SaSystemException         system exception while evaluating the token
   */
  private void tokenCheck()
      throws SaAuthenticationException, SaSystemException {
    statusCheck();
    if (!connector.isAlive()) {
      ConnectorExceptions.throwNotLoggedOn();
    }
  }

  /**
   * check if the RMI version is correct. in the case the correct version is not present, the connector
   * might be out of sync with the server.
   *
   * @throws CorruptInterfaceVersion     unexpected RMI version
   * @throws com.sydador.exception.SaSystemException communication error
   */
  private void versionCheck() throws CorruptInterfaceVersion, SaSystemException {
    //clear the value
    this.correctRMIVersion = false;

    // The version comes from the server; the expected value can be overridden with the
    // override.rmiversion system property.
    String serverVersion = connector.getRMIVersion();
    String expectedVersion = System.getProperty("override.rmiversion", "1.4.8");

    String[] serverNumbers = serverVersion.split("\\.");
    String[] expectedNumbers = expectedVersion.split("\\.");
    if (serverNumbers[0].equals(expectedNumbers[0])
        && serverNumbers[1].equals(expectedNumbers[1])
        && serverNumbers[2].equals(expectedNumbers[2])) {
      this.correctRMIVersion = true;
    } else {
      // init catches this and leaves correctRMIVersion false, so every later statusCheck reports
      // the mismatch.
      throw new CorruptInterfaceVersion("Wrong RMI version:" + serverVersion + ", expected:" + expectedVersion);
    }
  }

  /**
   * Returns the commitmode setting when it parses to a value from 1 to 4, and 1 otherwise: 3 gives
   * 3, while 7, a non-number or a missing key all give 1.
   */
  private int getCommitMode() {
    if (settings.containsKey("commitmode")) {


      String val = settings.getProperty("commitmode");

      try {
        int result = Integer.parseInt(val);

        if (result >= 1 && result <= 4) {
          return result;
        }

        return 1;
      } catch (NumberFormatException e) {
        return 1;
      }

    } else {
      return 1;
    }
  }

  /**
   * Returns whether or not this object is alive
   *
   * @return whether or not this object is alive
   * @throws com.sydador.exception.SaSystemException communication error
   */
  public synchronized boolean isAlive() throws SaSystemException {
    statusCheck();
    return connector.isAlive();
  }

  public synchronized List<String> getUsers(String groupName) throws SaSystemException, SaAuthenticationException {
    tokenCheck();
    return connector.getUsers(groupName);
  }

  @Deprecated
  public synchronized String getAnnotations(String hDoc, int indexOfContentElement)
      throws SaAuthenticationException, SaSystemException {
    return getAnnotations(hDoc, indexOfContentElement, true);
  }

  public synchronized String getAnnotations(String hDoc, int indexOfContentElement, boolean currentRev)
      throws SaAuthenticationException, SaSystemException {
    tokenCheck();
    return connector.getAnnotations(hDoc, indexOfContentElement, currentRev);
  }

  public synchronized void setAnnotations(String hDoc, int indexOfContentElement, String annotations)
      throws SaAuthenticationException, SaSystemException {
    tokenCheck();
    connector.setAnnotations(hDoc, indexOfContentElement, annotations);
  }

  public synchronized SaSystemSetting getSystemSetting(String accessKey)
      throws SaSystemException, SaAuthenticationException {
    // know server exists and give valid token
    statusCheck();
    // Requires a live session as well as a successful construction.
    tokenCheck();
    return connector.getSystemSetting(accessKey);
  }

  /**
   * @see SaClassicConnector#getSystemInfo()
   */
  public synchronized SaSystemInfo getSystemInfo() throws SaSystemException {
    statusCheck();
    return connector.getSystemInfo();
  }

  /**
   * @see SaClassicConnector#getFeatures()
   */
  public synchronized SaFeature getFeatures() throws SaSystemException {
    statusCheck();
    return connector.getFeatures();
  }

  /**
   * @see SaClassicConnector#getUserSetting(String)
   */
  public synchronized SaUserSetting getUserSetting(String accessKey) throws SaSystemException,
      SaAuthenticationException {
    tokenCheck();
    return connector.getUserSetting(accessKey);
  }

  /**
   * @see SaClassicConnector#setUserSetting(SaUserSetting)
   */
  public synchronized void setUserSetting(SaUserSetting setting)
      throws SaSystemException, SaAuthenticationException {
    tokenCheck();
    connector.setUserSetting(setting);
  }

  /**
   * @see SaClassicConnector#getSetting(String, String, boolean)
   */
  public synchronized Setting getSetting(String name, String section, boolean checkRights)
      throws SaSystemException, SaAuthenticationException {
    // Arguments are checked before the session, so bad input fails with IllegalArgumentException
    // even when no one is logged on.
    if (Strings.isNullOrEmpty(name)) {
      throw new IllegalArgumentException("Name is null or empty.");
    }
    if (Strings.isNullOrEmpty(section)) {
      throw new IllegalArgumentException("Section is null or empty.");
    }
    tokenCheck();
    return connector.getSetting(name, section, checkRights);
  }

  /**
   * @see SaClassicConnector#searchSettings(SettingSearchInfo)
   */
  public synchronized SettingSearchResult searchSettings(SettingSearchInfo searchInfo)
      throws SaSystemException, SaAuthenticationException {
    if (searchInfo == null) {
      throw new IllegalArgumentException("SearchInfo is null.");
    }
    // An invalid search info is rejected locally with IllegalArgumentException before the session
    // check.
    if (!searchInfo.isValid()) {
      throw new IllegalArgumentException("SearchInfo is invalid.");
    }

    tokenCheck();
    return connector.searchSettings(searchInfo);
  }

  /**
   * @see SaClassicConnector#setSetting(Setting)
   */
  public synchronized void setSetting(Setting setting) throws SaSystemException, SaAuthenticationException {
    if (setting == null) {
      throw new IllegalArgumentException("Setting is null.");
    }

    tokenCheck();
    connector.setSetting(setting);
  }

  /**
   * @see SaClassicConnector#deleteSetting(String, String, boolean)
   */
  public synchronized boolean deleteSetting(String name, String section, boolean checkRights)
      throws SaSystemException, SaAuthenticationException {
    if (Strings.isNullOrEmpty(name)) {
      throw new IllegalArgumentException("Name is null or empty.");
    }
    if (Strings.isNullOrEmpty(section)) {
      throw new IllegalArgumentException("Section is null or empty.");
    }
    tokenCheck();
    return connector.deleteSetting(name, section, checkRights);
  }


  public synchronized Map<String, String> loadLocalize(String language)
      throws SaWorkflowException {

    Map<String, String> locales = new HashMap<>();
    try {
      // the language is used as a column name, so only plain identifiers are accepted
      if (language == null || !language.matches("[\\p{L}\\p{N}_]+")) {
        throw new IllegalArgumentException("Invalid language: " + language);
      }
      // The language goes into the select list, upper-cased, as a column name, and only rows whose
      // LOCALTEXT starts with & are fetched. For example, language de selects LOCALTEXT and DE.
      // search performs the session check and query validation.
      List<SaPropertyValue[]> values = search(
          "select t1.LOCALTEXT, t1." + SaStringHelper.toUpperCaseUnicode(language)
              + " from localize t1 where t1.LOCALTEXT like '&%'"
      );

      // Each row maps LOCALTEXT to the language column, with names matched ignoring case. A
      // missing column gives an empty value, and a later row with the same key overwrites an
      // earlier one. For example, the row &ok, Gut adds &ok mapped to Gut.
      for (SaPropertyValue[] vals : values) {
        String key = "";
        String value = "";
        for (SaPropertyValue val : vals) {
          if ("LOCALTEXT".equalsIgnoreCase(val.getName())) {
            key = val.getStringValue();
          }
          if (val.getName().equalsIgnoreCase(language)) {
            value = val.getStringValue();
          }
        }
        locales.put(key, value);
      }

      return locales;
    } catch (Exception e) {
      // Every failure, including an invalid language or a missing session reported by search,
      // becomes a SaWorkflowException.
      throw new SaWorkflowException(e);
    }
  }

  /**
   * @see SaClassicConnector#setLocale(java.util.Locale)
   */
  public synchronized void setLocale(Locale locale) throws SaAuthenticationException, SaSystemException {
    tokenCheck();
    connector.setLocale(locale);
  }

  /**
   * @see SaClassicConnector#addToFolder(String, String, String, String)
   */
  public synchronized void addToFolder(String folderTableDDC, String documentId, String documentDDC, String folderId)
      throws SaSystemException, SaAuthenticationException, SaDDCException, SaSetNodeException {
    tokenCheck();
    connector.addToFolder(folderTableDDC, documentId, documentDDC, folderId);
  }

  /**
   * @see SaClassicConnector#copyFolder(String, String, String, String, boolean)
   */
  public synchronized String copyFolder(String folderTableDDC, String folderId, String destinationId,
      String beforeChild, boolean copyLinks)
      throws SaSystemException, SaAuthenticationException, SaDDCException {
    tokenCheck();
    return connector.copyFolder(folderTableDDC, folderId, destinationId, beforeChild, copyLinks);
  }

  /**
   * @see SaClassicConnector#createFolder(String, String, String, String, com.sydador.constants
   * .SaFolderConstants.FOLDER_TYPE,
   * java.util.Properties)
   */
  @Deprecated
  public synchronized String createFolder(String folderTableDDC, String parentId, String beforeChild,
      String folderName, SaFolderConstants.FOLDER_TYPE folderType, Properties namevaluePairs)
      throws SaSystemException, SaAuthenticationException, SaDDCException, SaFolderNameException {
    tokenCheck();

    SaFieldDescription[] fieldDescriptions = getDBDefinition(folderTableDDC);

    // EFILEREG folders skip the mandatory-field check; every other folder type is checked.
    boolean skipMandatoryCheck = folderType == SaFolderConstants.FOLDER_TYPE.EFILEREG;
    connectorUtil.checkProperties(fieldDescriptions, namevaluePairs, skipMandatoryCheck, folderTableDDC);

    List<SaPropertyValue> saPropertyValues;
    try {
      saPropertyValues = connectorUtil.getSAPropertyValues(folderTableDDC, fieldDescriptions, namevaluePairs);
    } catch (SydadorDataType.DataTypeConversionException dtce) {
      throw new SaSystemException(dtce.getMessage());
    }

    // This legacy path builds the save info itself and does not check the folder name, unlike the
    // SaFolderSaveInfo overload.
    return connector.createFolder(new SaFolderSaveInfoImpl(folderTableDDC, parentId, beforeChild, folderName,
        folderType, saPropertyValues));
  }

  public synchronized String createFolder(SaFolderSaveInfo info, Properties namevaluePairs)
      throws SaSystemException, SaAuthenticationException, SaDDCException, SaFolderNameException {
    tokenCheck();

    SaFieldDescription[] fieldDescriptions = getDBDefinition(info.getFolderTableDDC());
    // Here the mandatory check depends on the folder node type; updateFolder decides it from the
    // given values instead.
    boolean skipMandatoryCheck = connectorUtil.skipMandatoryCheckForFolder(null, info.getNodeType());

    connectorUtil.checkProperties(fieldDescriptions, namevaluePairs, skipMandatoryCheck, info.getFolderTableDDC());

    // The folder name is checked locally after the properties and before any value conversion.
    connectorUtil.checkFolderName(info.getFolderName());

    List<SaPropertyValue> saPropertyValues;
    try {
      saPropertyValues = connectorUtil.getSAPropertyValues(info.getFolderTableDDC(), fieldDescriptions,
          namevaluePairs);
    } catch (SydadorDataType.DataTypeConversionException dtce) {
      throw new SaSystemException(dtce.getMessage());
    }

    // Writes the converted values into the caller's info object before sending that object to the
    // server.
    info.setValues(saPropertyValues);

    return connector.createFolder(info);
  }

  /**
   * @see SaClassicConnector#deleteFolder(String, String)
   */
  public synchronized void deleteFolder(String folderTableDDC, String folderId)
      throws SaSystemException, SaAuthenticationException, SaDDCException {
    tokenCheck();
    connector.deleteFolder(folderTableDDC, folderId);
  }

  /**
   * @see SaClassicConnector#getDocumentFolders(String, String, String)
   */
  public synchronized List<SaDocumentInfo> getDocumentFolders(String folderTableDDC, String documentDDC,
      String sysRowId)
      throws SaSystemException, SaAuthenticationException, SaDDCException, SaSetNodeException {

    tokenCheck();
    return connector.getDocumentFolders(folderTableDDC, documentDDC, sysRowId);
  }

  /**
   * @see SaClassicConnector#getDocumentFolderCount(String, String, String)
   */
  public synchronized long getDocumentFolderCount(String folderTableDDC, String documentDDC, String sysRowId)
      throws SaAuthenticationException, SaSetNodeException, SaSystemException,
      SaDDCException {
    tokenCheck();

    return connector.getDocumentFolderCount(folderTableDDC, documentDDC, sysRowId);
  }

  /**
   * @see SaClassicConnector#getFolderChildren(String, String, int, SaQueryInfo, int)
   */
  public synchronized List<SaDocumentInfo> getFolderChildren(String folderTableDDC, String folderId, int depth,
      SaQueryInfo params, int maxFoldersPerLevel)
      throws SaSystemException, SaAuthenticationException, SaDBException, SaFolderException {
    tokenCheck();
    return connector.getFolderChildren(folderTableDDC, folderId, depth, params, maxFoldersPerLevel);
  }

  /**
   * @see SaClassicConnector#getFolderInfo(String, String)
   */
  @Deprecated
  public synchronized SaDocumentInfo getFolderInfo(String folderTableDDC, String folderId)
      throws SaSystemException, SaAuthenticationException, SaDBException, SaFolderException {
    return getFolderInfo(folderTableDDC, folderId, false);
  }

  /**
   * @see SaClassicConnector#getFolderInfo(String, String, boolean)
   */
  public synchronized SaDocumentInfo getFolderInfo(String folderTableDDC, String folderId,
      boolean forceLoadVariables)
      throws SaSystemException, SaAuthenticationException, SaDBException, SaFolderException {
    tokenCheck();
    return connector.getFolderInfo(folderTableDDC, folderId, forceLoadVariables);
  }

  public synchronized List<SaDocumentInfo> getFolderFromPath(
      String folderTableDDC, String startNodeId, String folderPath)
      throws SaSystemException, SaAuthenticationException, SaDBException {
    tokenCheck();
    // Passes false as the last argument and returns every folder the server reports;
    // getFolderByPath passes true.
    return connector.getFolderFromPath(folderTableDDC, startNodeId, preparePath(folderPath), false);
  }

  @Override
  public synchronized SaDocumentInfo getFolderByPath(
      String folderTableDDC, String startFolderId, String folderPath)
      throws SaSystemException, SaAuthenticationException, SaDBException {
    tokenCheck();

    List<SaDocumentInfo> folderFromPath = connector.getFolderFromPath(folderTableDDC, startFolderId,
        preparePath(folderPath), true);

    // Zero or several matches both give null; a folder is returned only for a single match.
    if (folderFromPath.size() == 1) {
      return folderFromPath.get(0);
    } else {
      return null;
    }
  }

  /*
   * Prepare path for file system syntax.
   */
  private String preparePath(String folderPath) {
    // Forward slashes become backslashes, so a/b/c is sent as a\b\c; paths that already use
    // backslashes pass through unchanged.
    if (folderPath.contains("/")) {
      return folderPath.replace("/", "\\");
    } else {
      return folderPath;
    }
  }

  public synchronized SaDocumentInfo getFolderParent(String folderTableDDC, String folderId)
      throws SaSystemException, SaAuthenticationException,
      SaDBException {
    tokenCheck();
    return connector.getFolderParent(folderTableDDC, folderId);
  }

  public synchronized SaDocAccessData getFolderRights(String folderTableDDC, String folderId)
      throws SaSystemException, SaAuthenticationException, SaDDCException {
    tokenCheck();

    return connector.getFolderRights(folderTableDDC, folderId);
  }

  /**
   * @see SaClassicConnector#moveFolder(String, String, String, String)
   */
  public synchronized void moveFolder(String folderTableDDC, String folderId, String destinationId, String beforeChild)
      throws SaSystemException, SaAuthenticationException, SaDDCException {
    tokenCheck();
    connector.moveFolder(folderTableDDC, folderId, destinationId, beforeChild);
  }

  /**
   * @see SaClassicConnector#moveToFolder(String, String, String, String, String)
   */
  public synchronized void moveToFolder(String folderTableDDC, String documentId, String documentDDC,
      String folderOrigin, String folderDestination)
      throws SaSystemException, SaAuthenticationException, SaDDCException {
    tokenCheck();
    connector.moveToFolder(folderTableDDC, documentId, documentDDC, folderOrigin, folderDestination);
  }

  /**
   * @see SaClassicConnector#removeFromFolder(String, String, String, String)
   */
  public synchronized void removeFromFolder(String folderTableDDC, String documentSysRowId, String documentDDC,
      String folderId)
      throws SaSystemException, SaAuthenticationException, SaDDCException {
    tokenCheck();
    connector.removeFromFolder(folderTableDDC, documentSysRowId, documentDDC, folderId);
  }

  /**
   * @see SaClassicConnector#searchFolderDocuments(String, String, SaQueryInfo)
   */
  public synchronized List<SaDocumentInfo> searchFolderDocuments(String folderTableDDC, String folderId,
      SaQueryInfo hqlFilter) throws SaSystemException, SaAuthenticationException, SaDDCException {
    tokenCheck();
    return connector.searchFolderDocuments(folderTableDDC, folderId, hqlFilter);
  }

  /**
   * @see SaClassicConnector#setFolderAcl(String, String, String)
   */
  public synchronized void setFolderAcl(String folderTableDDC, String folderId, String aclName)
      throws SaSystemException, SaAuthenticationException, SaDDCException {
    tokenCheck();
    connector.setFolderAcl(folderTableDDC, folderId, aclName);
  }

  public synchronized void updateFolder(String folderTableDDC, String folderId, Properties namevaluePairs)
      throws SaSystemException, SaAuthenticationException, SaDDCException, SaFolderNameException {
    tokenCheck();

    SaFieldDescription[] fieldDescriptions = getDBDefinition(folderTableDDC);
    // The mandatory check is decided from the given values, since no node type is known when
    // updating.
    boolean skipMandatoryCheck = connectorUtil.skipMandatoryCheckForFolder(namevaluePairs, null);

    connectorUtil.checkProperties(fieldDescriptions, namevaluePairs, skipMandatoryCheck, folderTableDDC);

    List<SaPropertyValue> saPropertyValues;
    try {
      saPropertyValues = connectorUtil.getSAPropertyValues(folderTableDDC, fieldDescriptions, namevaluePairs);
    } catch (SydadorDataType.DataTypeConversionException dtce) {
      throw new SaSystemException(dtce.getMessage());
    }

    connector.updateFolder(folderTableDDC, folderId, saPropertyValues);
  }

  public synchronized SaFolderClass getFolderClass(String className)
      throws SaSystemException, SaAuthenticationException, SaDDCException {
    tokenCheck();
    return connector.getFolderClass(className);
  }

  public synchronized Set<SaFolderClass> searchFolderClass(SaFolderClassSearchInfo searchInfo)
      throws SaSystemException, SaAuthenticationException {
    tokenCheck();
    return connector.searchFolderClass(searchInfo);
  }

  public synchronized List<String> getSystemFiles(SystemFileKind kind, String suffixFilter)
      throws SaAuthenticationException, SaSystemException {
    tokenCheck();
    return connector.getSystemFiles(kind, suffixFilter);
  }

  /**
   * @see SaClassicConnector#logClientEvent(String, SaConstants.ProtoEvents, String)
   */
  public synchronized void logClientEvent(String hdoc, SaConstants.ProtoEvents logEvent, String logItem)
      throws SaSystemException, SaAuthenticationException {
    tokenCheck();
    connector.logClientEvent(hdoc, logEvent, logItem);
  }

  public synchronized List<SaAcl> getAcls() throws SaSystemException, SaAuthenticationException {
    tokenCheck();
    return connector.getAcls();
  }

  public synchronized SaACLRights getACLRights(String[] aclNames) throws SaSystemException, SaAuthenticationException {
    tokenCheck();
    return connector.getACLRights(aclNames);
  }

  public synchronized void storeBpmn(BpmnImportDescription bpmnDescription, BpmnImportCallback callback)
      throws SaAuthenticationException, SaSystemException {
    tokenCheck();

    connector.storeBpmn(bpmnDescription, callback);
  }

  /**
   * @see SaClassicConnector#changePassword(String, String, String, String)
   */
  public synchronized void changePassword(String forUser, String currPassword, String currClient, String newPassword)
      throws SaSystemException, SaAuthenticationException {
    // Only construction is required, not a session, so a password can be changed without logging
    // on.
    statusCheck();
    connector.changePassword(forUser, currPassword, currClient, newPassword);
  }

  public synchronized List<UsersRights> getAuthorizedUsers(String hDoc, String userFilter, MatchKind kind)
      throws SaSystemException, SaAuthenticationException {
    tokenCheck();
    return connector.getAuthorizedUsers(hDoc, userFilter, kind);
  }

  /**
   * @see SaClassicConnector#getArchivedSize(String)
   */
  public synchronized int getArchivedSize(String hDoc)
      throws SaSystemException, SaAuthenticationException {
    tokenCheck();
    return connector.getArchivedSize(hDoc);
  }

  /**
   * @see SaClassicConnector#createLookupEntry(String, java.util.Properties)
   */
  @Deprecated
  public synchronized String createLookupEntry(String ddc, Properties props)
      throws SaSystemException, SaAuthenticationException, SaDDCException {
    tokenCheck();
    return connector.createLookupEntry(ddc, props);
  }

  /**
   * @see SaClassicConnector#deleteLookupEntry(String, String)
   */
  @Deprecated
  public synchronized void deleteLookupEntry(String ddc, String hdoc)
      throws SaSystemException, SaAuthenticationException, SaDDCException {
    tokenCheck();
    connector.deleteLookupEntry(ddc, hdoc);
  }

  /**
   * @see SaClassicConnector#updateLookupEntry(String, String, java.util.Properties)
   */
  @Deprecated
  public synchronized void updateLookupEntry(String ddc, String hdoc, Properties props)
      throws SaSystemException, SaAuthenticationException, SaDDCException {
    tokenCheck();
    connector.updateLookupEntry(ddc, hdoc, props);
  }

  /**
   * @see SaClassicConnector#storeSystemFile(SystemFileKind, String, InputStream)
   */
  public synchronized void storeSystemFile(SystemFileKind systemFileKind, String name, InputStream data)
      throws SaAuthenticationException, SaSystemException {
    tokenCheck();
    connector.storeSystemFile(systemFileKind, name, data);
  }

  /**
   * @see SaClassicConnector#loadSystemFile(SystemFileKind, String)
   */
  public synchronized InputStream loadSystemFile(SystemFileKind systemFileKind, String name)
      throws SaAuthenticationException, SaSystemException {
    tokenCheck();
    return connector.loadSystemFile(systemFileKind, name);
  }


  /**
   * {@inheritDoc}
   */
  public synchronized Set<FolderUpdateInfo> getFolderUpdateInfo(Map<String, Long> folderIds)
      throws SaAuthenticationException, SaSystemException {
    tokenCheck();
    return connector.getFolderUpdateInfo(folderIds);
  }

  /**
   * {@inheritDoc}
   */
  public synchronized SapDocInfo checkSapUrl(String sapUrl)
      throws SaSystemException, SaSapUrlException, SaAuthenticationException {
    tokenCheck();
    return connector.checkSapUrl(sapUrl);
  }

  /**
   * {@inheritDoc}
   */
  public synchronized SaSaveInfo cacheDocument(String xhDoc, DocumentInfo document)
      throws SaSystemException, SaAuthenticationException, SaDDCException {
    tokenCheck();

    String ddcName = document.getDdcName();
    SaFieldDescription[] fieldDesc = getDBDefinition(ddcName);

    connectorUtil.checkProperties(document, fieldDesc);

    SaSaveInfo saveinfo = null;
    //createDocument: <ddc> -- (<key-> <value>)*
    try {
      // Same validation, conversion and content writing as createDocument with DocumentInfo. The
      // result is stored through cacheDocument with the given xhDoc, and only a
      // stream-verification failure discards the pending document.
      List<SaPropertyValue> saPropertyValues = SydadorDataType.convert(document, fieldDesc);

      try {
        saveinfo = createDocumentInternal(document, ddcName, saPropertyValues);
      } catch (SaConnectException e) {
        try {
          saveinfo = createDocumentInternal(document, ddcName, saPropertyValues);
        } catch (SaConnectException e1) {
          throw new SaSystemException(e1);
        }
      }

      // The commit mode comes from the settings here, while the Properties overload below always
      // passes 2.
      saveinfo = connector.cacheDocument(true, getCommitMode(), document.getVersionComment(), xhDoc, ddcName, document
          .getAcls());
    } catch (SaJCRException e) {
      StringBuilder sb = new StringBuilder();
      sb.append("Error creating document: ").append(" ddcName: ").append(ddcName);
      throw new SaSystemException(sb.toString(), e);
    } catch (SydadorDataType.DataTypeConversionException e) {
      StringBuilder sb = new StringBuilder();
      sb.append("Error creating document: ").append(" ddcName: ").append(ddcName);
      throw new SaSystemException(sb.toString(), e);
    } catch (StreamVerificationException sve) {
      connector.discardDocument();
      throw new SaSystemException("Stream validation failure. " + sve.getMessage(), sve);
    }

    return saveinfo;
  }

  /**
   * {@inheritDoc}
   */
  public synchronized String resolveLatestHDoc(String oldHdoc)
      throws SaSystemException, SaAuthenticationException {
    tokenCheck();
    return connector.resolveLatestHdoc(oldHdoc);
  }

  /**
   * {@inheritDoc}
   */
  public synchronized SaSaveInfo cacheDocument(String xhDoc, String ddcName, Properties namevaluePairs,
      InputStream[] content, String versionComment, String strAcl)
      throws SaSystemException, SaAuthenticationException, SaDDCException {
    // Unlike the other write paths, checkProperties is never called, so mandatory fields are not
    // enforced before caching.
    tokenCheck();

    SaFieldDescription[] fieldDescriptions = getDBDefinition(ddcName);

    SaSaveInfo saveinfo = null;

    try {
      List<SaPropertyValue> saPropertyValues =
          connectorUtil.getSAPropertyValues(ddcName, fieldDescriptions, namevaluePairs);
      try {
        saveinfo = connector.createDocument(ddcName, saPropertyValues);

        if (content != null) {
          connector.clearContent();

          for (InputStream stream : content) {
            connector.writeContent(stream);
          }
        }
      } catch (SaConnectException e) {
        try {
          saveinfo = connector.createDocument(ddcName, saPropertyValues);

          if (content != null) {
            connector.clearContent();

            for (InputStream stream : content) {
              connector.writeContent(stream);
            }
          }
        } catch (SaConnectException e1) {
          throw new SaSystemException(e1);
        } catch (SaSetContentException e2) {
          throw new SaSystemException(e2);
        }
      } catch (SaSetContentException e) {
        throw new SaSystemException(e);
      }

      saveinfo = connector.cacheDocument(true, 2, versionComment, xhDoc, ddcName, strAcl);
    } catch (SaGetNodeException e) {
      throw new SaSystemException("Error caching document: ddcName: " + ddcName, e);
    } catch (SaSetNodeException e) {
      throw new SaSystemException("Error caching document: ddcName: " + ddcName, e);
    } catch (SydadorDataType.DataTypeConversionException e) {
      throw new SaSystemException("Error caching document: ddcName: " + ddcName, e);
    }
    return saveinfo;
  }

  public synchronized SaUserInfo getCurrentUserInfo() throws SaAuthenticationException, SaSystemException {
    return invoke(new GetCurrentUserInfo());
  }

  public synchronized void setCurrentUserPresent(boolean present)
      throws SaAuthenticationException, SaSystemException {
    invoke(new SetCurrentUserPresent(present));
  }

  public synchronized void updateCurrentUserInformation(MutableUserInformation changes)
      throws SaAuthenticationException, SaSystemException {
    invoke(new UpdateCurrentUserInformation(changes));
  }

  /**
   * Shared path for Operation objects. After the session check, the operation receives the current
   * token, runs remotely through the connector, and gets the result back through setResult before
   * that result is returned.
   */
  public synchronized <T extends Serializable> T invoke(Operation<T> operation)
      throws SaAuthenticationException, SaSystemException {
    tokenCheck();
    //init
    operation.beforeInvoke(getToken());
    //invoke
    T result = connector.invoke(operation);
    //save result, if required
    operation.setResult(result);
    return result;
  }

  public synchronized List<Rendition> getRendition(
      final Element element, final Options options
  ) throws FormatNotSupportedException, PreconditionFailedException, TimeoutException,
      RenderingException, SaAuthenticationException, SaSystemException {
    // Guava's checkNotNull throws NullPointerException with this message when no engine was found.
    Preconditions.checkNotNull(renderer, "No render engine was found in classpath.");

    DocumentId documentId = element.getDocumentId();
    // Worked example of the format key built below: extension png with pages 3 and 1 gives png
    // followed by [1, 3], because the TreeSet sorts the pages. A whole-document render uses the
    // extension alone.
    String latestXHDOC = documentId.revisionID().get();

    // The pages asked for are part of the cache keys, so a page range is not answered with other pages.
    String format = options.getTargetFormat().getExtension()
        + (options.renderWholeDocument() ? "" : new java.util.TreeSet<Integer>(options.getPaging().getAllPages()));

    // The revision id is passed through resolveLatestHdoc whenever the element id's latest() is
    // false.
    if (!element.getElementId().latest()) {
      latestXHDOC = connector.resolveLatestHdoc(latestXHDOC);
    }
    // The element's annotations on that revision are part of every cache key, so changed
    // annotations lead to a new render instead of a stale cached page.
    final String annotations = getAnnotations(latestXHDOC, element.getIndex(), false);
    final List<Rendition> fromCache =
        loadRenditionsFromCache(element, options, format, options.getPageToRender(), annotations);
    // Only the single page from getPageToRender is looked up. A hit returns that one cached
    // rendition without reading the document.
    if (!fromCache.isEmpty()) {
      return fromCache;
    }

    // A private monitor is used rather than this connector, because the stream is read on a render
    // thread while this thread holds the instance lock and waits on the job.
    Object monitor = new Object();
    final InputStream document = readDocumentInternal(latestXHDOC, false, element.getIndex(), monitor);

    final ContentStream content = new ContentStream(document, element.getFilename());
    // Renders on the shared pool. The caller blocks below while still holding this connector's
    // lock, so other calls on this instance wait until rendering ends or times out.
    Future<List<Rendition>> job = renderService.submit(new Callable<List<Rendition>>() {
      public synchronized List<Rendition> call() throws Exception {
        return renderer.render(content, options);
      }
    });

    try {
      TimeOut timeOut = options.getTimeOut();
      List<Rendition> renditions = null;
      if (timeOut != null) {
        renditions = job.get(timeOut.getTimeOut(), timeOut.getTimeUnit());
      } else {
        renditions = job.get();
      }
      // Fresh results are stored in the render cache and, when a cache exists, returned as
      // wrappers that read from it.
      renditions = putRenditionsInCache(element, format, renditions, annotations);
      return renditions;
    } catch (java.util.concurrent.TimeoutException e) {
      //The timeout was reached! No need to hold the Thread. Tell the Future it needs to cancel
      //try to cancel
      job.cancel(true);
      // The job is cancelled with interruption, and the same TimeoutException is then rethrown to
      // the caller.
      throw e;
    } catch (InterruptedException e) {
      //The calling thread was interrupted, while waiting for the Rendition. 
      // We rethrow the exception wrapped in our RenderingException.
      throw new RenderingException("The executing thread was interrupted, while trying to render.", e);
    } catch (ExecutionException e) {
      //An unknown exception occurred. We rethrow the exception cause as our own scheme.
      Throwable internalException = e.getCause();
      // Known render exceptions from the engine are rethrown as new instances of the same type
      // around the ExecutionException. Anything else becomes a RenderingException carrying the
      // original cause.
      if (internalException instanceof FormatNotSupportedException) {
        throw new FormatNotSupportedException(e);
      } else if (internalException instanceof PreconditionFailedException) {
        throw new PreconditionFailedException(e);
      } else if (internalException instanceof RenderingException) {
        throw new RenderingException(e);
      } else {
        throw new RenderingException("Unknown exception was catched, while trying to render." +
            " Message: " + internalException.getMessage(), internalException);
      }
    }
  }

  public synchronized void sendBarcode(
      final String indexMask, final String docUid,
      final String contentRep, final String sid,
      final String docType, final String value, final int mandant
  ) throws SaBarcodeException {
    // Both session and system failures become a SaBarcodeException, carrying over only the
    // localized message.
    try {
      tokenCheck();
      connector.sendBarcode(
          indexMask, docUid, contentRep, sid, docType, value, mandant
      );
    } catch (SaAuthenticationException e) {
      throw new SaBarcodeException(e.getLocalizedMessage());
    } catch (SaSystemException e) {
      throw new SaBarcodeException(e.getLocalizedMessage());
    }
  }

  /**
   * Stores each rendition's stream under a key made of element, format, page and annotations. The
   * returned wrapper reads its content back from the cache, and takes its filename from the file
   * part of the stream descriptor's URL when there is one. Any exception while caching returns the
   * unwrapped list instead.
   */
  private List<Rendition> putRenditionsInCache(Element element, String format, List<Rendition> renditions,
      final String annotations) {
    if (renderCache != null) {
      try {
        final List<Rendition> cached = new ArrayList<>();
        for (final Rendition rendition : renditions) {
          final RenditionCacheKey key =
              new RenditionCacheKey(element.toUniqueKey(), format, rendition.getPage(), annotations);
          final InputStreamDescriptor stream = rendition.getStream();
          renderCache.putStream(key, stream.getInputStream());
          Rendition wrapped = new Rendition() {
            private final Rendition delegate = rendition;
            private final InputStreamDescriptor delegateStream = stream;

            public TargetFormat getTarget() {
              return delegate.getTarget();
            }

            public ContentStream getStream() throws Exception {
              String file = null;
              if (delegateStream.getUrl() != null) {
                file = delegateStream.getUrl().getFile();
              }
              return new ContentStream(renderCache.getStream(key), file);
            }

            public int getPage() {
              return delegate.getPage();
            }

            public boolean isComplete() {
              return delegate.isComplete();
            }
          };
          cached.add(wrapped);
        }
        return cached;
      } catch (Exception e) {
        LOGGER.warn("Failed to get output stream from cache", e);
        return renditions;
      }
    } else {
      return renditions;
    }
  }

  /**
   * Builds one key for the requested page. A hit yields a single rendition marked complete, with
   * the target format from the options and a filename derived from the element's name. No cache or
   * a missing key gives an empty list, which makes getRendition render.
   */
  private List<Rendition> loadRenditionsFromCache(
      final Element element, final Options options, String format, final int page,
      final String annotations
  ) {
    if (renderCache != null) {
      boolean complete = true;
      final RenditionCacheKey key = new RenditionCacheKey(element.toUniqueKey(), format, page, annotations);
      if (renderCache.contains(key)) {
        Rendition rendition = new Rendition() {
          public TargetFormat getTarget() {
            return options.getTargetFormat();
          }

          public ContentStream getStream() throws Exception {
            return new ContentStream(renderCache.getStream(key),
                Renditions.transformFileName(element.getFilename(), options.getTargetFormat()));
          }

          public int getPage() {
            return page;
          }

          public boolean isComplete() {
            return true;
          }
        };
        return Arrays.asList(new Rendition[] { rendition });
      }
    }
    return Collections.emptyList();
  }

  public synchronized int getToken() {
    // Returns 0 when there is no connector, the same value isActive treats as not logged on.
    return connector == null ? 0 : connector.getToken();
  }

  /**
   * Returns the current session, or reports not-logged-on when there is no connector, the
   * connection is not alive, the liveness check itself fails, or no session is held. Unlike
   * tokenCheck, it raises only SaAuthenticationException.
   */
  public synchronized Session getSession() throws SaAuthenticationException {

    if (connector == null) {
      ConnectorExceptions.throwNotLoggedOn( );
    }
    try {
      if (!connector.isAlive()) {
        ConnectorExceptions.throwNotLoggedOn( );
      }
    } catch (SaSystemException e) {
      ConnectorExceptions.throwNotLoggedOn( e );
    }

    Session session = connector.getSession();
    if (session == null) {
      ConnectorExceptions.throwNotLoggedOn( );
    }

    return session;
  }

  public synchronized List<SaRMIServerInfo> getServerInfos() throws SaAuthenticationException, SaSystemException {
    tokenCheck();
    return connector.getServerInfos();
  }

  public synchronized int getLicenseCount(int featureId) throws SaSystemException {
    // The license calls go straight to the connector, without statusCheck or tokenCheck.
    return connector.getLicenseCount(featureId);
  }

  public synchronized boolean setUsedLicense(int featureId, int count) throws SaSystemException {
    return connector.setUsedLicense(featureId, count);
  }

  public synchronized boolean hasRenderEngine() {
    return renderer != null;
  }

  public synchronized Set<SourceFormat> getSupportedRenderSourceFormats() {
    if (renderer != null) {
      // The engine's format sets are returned read-only; with no engine, both format queries
      // return empty sets.
      return Collections.unmodifiableSet(renderer.getSupportedSourceFormats());
    } else {
      return Collections.emptySet();
    }
  }

  public synchronized Set<TargetFormat> getSupportedRenderTargetFormats() {
    if (renderer != null) {
      return Collections.unmodifiableSet(renderer.getSupportedTargetFormats());
    } else {
      return Collections.emptySet();
    }
  }

  public synchronized String toString() {
    return super.toString();
  }

  public synchronized int hashCode() {
    return super.hashCode();
  }

  /**
   * Method to (dis)allow SaClassicConnector to send events .
   */
  public synchronized void setEventsEnabled(boolean bEnabledEvents)
      throws SaSystemException, SaAuthenticationException {
    // No status or session check is made before reaching the connector.
    connector.setEventsEnabled(bEnabledEvents);
  }

  public synchronized boolean getEventsEnabled() throws SaSystemException, SaAuthenticationException {
    return connector.getEventsEnabled();
  }

  /**
   * {@inheritDoc}
   */
  public synchronized DDC getDDC(String ddcName) throws SaSystemException, SaAuthenticationException {
    // Unlike getSetting, this checks the session before the argument.
    tokenCheck();
    if (Strings.isNullOrEmpty(ddcName)) {
      throw new IllegalArgumentException("ddcName must not be null or empty.");
    }
    return connector.getDDC(ddcName);
  }


}
