package com.sydador.connector;

import com.sydador.bean.SapDocInfo;
import com.sydador.bean.UpdateDocumentInfo;
import com.sydador.connector.authentication.Credentials;
import com.sydador.connector.authentication.Session;
import com.sydador.connector.formats.SourceFormat;
import com.sydador.connector.formats.TargetFormat;
import com.sydador.connector.options.Options;
import com.sydador.connector.renditions.Rendition;
import com.sydador.connector.renditions.exceptions.FormatNotSupportedException;
import com.sydador.connector.renditions.exceptions.PreconditionFailedException;
import com.sydador.connector.renditions.exceptions.RenderingException;
import com.sydador.connector.structures.Element;
import com.sydador.connector.wf.SaWFConnector;
import com.sydador.constants.SaConstants;
import com.sydador.constants.SaFolderConstants;
import com.sydador.exception.SaAuthenticationException;
import com.sydador.exception.SaBarcodeException;
import com.sydador.exception.SaDBException;
import com.sydador.exception.SaDDCException;
import com.sydador.exception.SaFolderException;
import com.sydador.exception.SaFolderNameException;
import com.sydador.exception.SaGetNodeException;
import com.sydador.exception.SaLockException;
import com.sydador.exception.SaSapUrlException;
import com.sydador.exception.SaSetACLException;
import com.sydador.exception.SaSetNodeException;
import com.sydador.exception.SaSystemException;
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
import com.sydador.intf.SaVersionData;
import com.sydador.intf.UsersRights;
import com.sydador.operations.Operation;
import com.sydador.rmi.SaACLRights;
import com.sydador.rmi.SaFeature;
import com.sydador.rmi.SaFolderClassSearchInfo;
import com.sydador.rmi.SaQueryInfo;
import com.sydador.settings.Setting;
import com.sydador.settings.SettingSearchInfo;
import com.sydador.settings.SettingSearchResult;
import com.sydador.settings.SystemFileKind;
import com.sydador.structures.DocumentInfo;
import com.sydador.structures.LinkInfo;
import com.sydador.util.MatchKind;

import java.io.InputStream;
import java.io.Serializable;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.TimeoutException;

import jcifs.smb.NtlmPasswordAuthentication;

/**
 * Contract for one client connection to the repository. Nearly every call declares
 * SaSystemException and most also declare SaAuthenticationException. Deprecated members are still
 * declared beside their replacements, so every implementation must keep providing them.
 */
public interface SaClassicConnector {

    /**
     * get the properties for the active client connection (technical information like stacksize)
     */
    public Properties getConfiguration(String section) throws SaSystemException, SaAuthenticationException;

    /**
     * Deprecated, and this interface declares no replacement. Implementations still have to
     * provide it.
     */
    @Deprecated
    public void stopServer() throws SaSystemException, SaAuthenticationException;

    /**
     * Deprecated together with the matching removeListener. setEventsEnabled and getEventsEnabled
     * are the non-deprecated event calls declared here. Adding a listener can throw
     * SaAuthenticationException, but removing one declares only SaSystemException, so cleanup code
     * need not handle an authentication failure.
     */
    @Deprecated
    public void addListener(SaEventListener listener) throws SaAuthenticationException, SaSystemException;

    @Deprecated
    public void removeListener(SaEventListener listener) throws SaSystemException;

    /**
     * Overload for status listeners with the same exception split as the SaEventListener pair:
     * adding can throw SaAuthenticationException, removing cannot.
     */
    @Deprecated
    public void addListener(SaStatusEventListener o) throws SaAuthenticationException, SaSystemException;

    @Deprecated
    public void removeListener(SaStatusEventListener o) throws SaSystemException;

    public String[] getDefinitions() throws SaSystemException, SaAuthenticationException;;

    public String[] getFolderDefinitions() throws SaSystemException, SaAuthenticationException;

    /**
     * The ddc argument is a name string. readDocumentMetadata documents null as allowed for its
     * ddc name, but this method's signature carries no such statement.
     */
    public SaFieldDescription[] getDBDefinition(String ddc) throws SaSystemException, SaAuthenticationException;;

    /**
     * getSetting reaches both system and user scope through its sysOrUser flag, while this call
     * takes only a setting name.
     */
    public SaSystemSetting getSystemSetting(String setting) throws SaSystemException, SaAuthenticationException;

    /**
     * Declares only SaSystemException, as getFeatures below does, so callers do not handle an
     * authentication failure here.
     */
    public SaSystemInfo getSystemInfo() throws SaSystemException;
    
    public SaFeature getFeatures() throws SaSystemException;

    /**
     * getSetting reaches user scope through sysOrUser set to false, while this call takes only a
     * name.
     */
    public SaUserSetting getUserSetting(String name) throws SaSystemException, SaAuthenticationException;;

    public void setUserSetting(SaUserSetting userSetting) throws SaSystemException, SaAuthenticationException;

    /**
     * @param name
     * @param key
     * @param sysOrUser
     *            true if read as system setting or false if read as user
     *            setting
     * @return
     * @throws SaSystemException
     * @throws SaAuthenticationException
     */
    public Setting getSetting(String name, String key, boolean sysOrUser) throws SaSystemException, SaAuthenticationException;

    public SettingSearchResult searchSettings(SettingSearchInfo settingSearchInfo) throws SaSystemException, SaAuthenticationException;;

    public void setSetting(Setting setting) throws SaSystemException, SaAuthenticationException;

    /**
     * delete settings and return true, when found
     */
    public boolean deleteSetting(final String name, final String key, final boolean sysOrUser) throws SaSystemException,
            SaAuthenticationException;

    /**
     * special logon method for internal use
     * 
     * @param username
     * @param password
     * @param authMethod
     *            see constants in SaConstants.AUTH_METHOD_...
     * @param connInfo
     *            Information about the connection. Normally the IP address. May
     *            be null.
     * @return
     * @throws SaAuthenticationException
     * @throws SaSystemException
     */
    public int logon(String username, String password, int authMethod, String connInfo) throws SaAuthenticationException, SaSystemException;

    /**
     * login method for internal Browser or SapConnection (user must be fetched
     * from NTLM first, and then do authMethod=SA_NATIVE, and use
     * getCurrentUserInfo for e.g. avatar or email adress)
     * 
     * @param user
     * @param authMethod
     *            see constants in SaConstants.AUTH_METHOD_...
     * @param connInfo
     *            Information about the connection. Normally the IP address. May
     *            be null.
     * @return
     * @throws SaAuthenticationException
     * @throws SaSystemException
     * @deprecated in favor of other login methods
     */
    @Deprecated
    public int logon(NtlmPasswordAuthentication user, int authMethod, String connInfo) throws SaAuthenticationException, SaSystemException;

    /**
     * logon method for SAML, Kerberos tickets
     * 
     * @param ticket
     * @param authMethod
     * @param connInfo
     * @return
     * @throws SaAuthenticationException
     * @throws SaSystemException
     * @deprecated in favor of other login methods
     */
    @Deprecated
    public int logon(byte[] ticket, int authMethod, String connInfo) throws SaAuthenticationException, SaSystemException;

    /**
     * logon method for credentials with configurable fields
     * 
     * @param credentials
     * @return
     * @throws SaAuthenticationException
     * @throws SaSystemException
     */
    public Session logon(final Credentials credentials) throws SaAuthenticationException, SaSystemException;

    public boolean logoff() throws SaAuthenticationException, SaSystemException;

    public int getLicenseCount(int systemCode) throws SaSystemException;

    /**
     * The boolean result has to be checked, since this call declares no authentication failure and
     * reports its outcome through the return value as well as SaSystemException.
     */
    public boolean setUsedLicense(int systemCode, int newCount) throws SaSystemException;

    public void setLocale(Locale postmanLocale) throws SaAuthenticationException, SaSystemException;;

    /**
     * read a document from server and return a stream to read the contents from
     * 
     * @param hdoc
     *            the HDOC Id of the requested document
     * @param currentRevision
     *            true to read the latest revision of the document, false to
     *            read the revision the HDOC names
     * @param elementNumber
     *            the number of the content element to read
     * @throws SaAuthenticationException
     * @throws SaSystemException
     */
    public InputStream readDocument(String hdoc, boolean currentRevision, int elementNumber) throws SaSystemException, SaAuthenticationException;;
    /**
     * Same parameter list as readDocument.
     */
    public InputStream readReleasedDocument(String hdoc, boolean currentRevision, int elementNumber) throws SaSystemException, SaAuthenticationException;;

    /**
     * Read only the metadata (property values) for the document (for edition on
     * BO's source system)
     * 
     * @param sysRowId
     *            the SYSROWID of the requested document
     * @param ddc
     *            ddc str name of the documents DDC (if n/a pass null)
     * @param requestedFields
     *            str codes of the fields that need to be retrieved, if the list
     *            is null or empty then all token fields are returned
     * @throws SaAuthenticationException
     * @throws SaSystemException
     * @throws SaDDCException
     */
    public SaPropertyValue[] readDocumentMetadata(String sysRowId, String ddc, final String[] requestedFields) throws SaSystemException, SaAuthenticationException, SaDDCException;;

    /**
     * retrieve a fulltext of the documents content
     * 
     * @param ddcName
     *            the name of the document's DDC
     * @param sysRowId
     *            the SYSROWID of the requested document
     * @throws SaSystemException
     * @throws SaAuthenticationException
     * @deprecated in favour of the (maybe custom) overloded call
     */
    @Deprecated
    public String getFulltext(String ddcName, String sysRowId) throws SaSystemException, SaAuthenticationException;;

    /**
     * Non-deprecated overload of getFulltext, which reads the revision the HDOC names.
     */
    public String getFulltext(final String ddcName, final String hdoc, final String fieldName, final long length) throws SaSystemException,
            SaAuthenticationException;

    /**
     * Returns the image as a byte array rather than a stream, so the whole thumbnail is held in
     * memory at once.
     */
    public byte[] getThumbnail(final String hdoc, final int width, final int height, boolean color) throws SaSystemException, SaAuthenticationException;

    /**
     * Create a new document if you have streams for charsets or
     * token_languages, you can use array for that
     * 
     * @param documentDDCName
     * @param properties
     *            key-value pairs, the key is the name of the field and value is
     *            the value of this field
     * @param streams
     *            array of data bytes (for multiple charsets)
     * @param versionComment
     * @return SaSaveInfo object, which give back internal values and info
     *         about success of the save operation
     * @throws SaSystemException
     * @throws SaAuthenticationException
     * @throws SaDDCException
     */
    @Deprecated
    public SaSaveInfo createDocument(String documentDDCName, Properties properties, InputStream[] streams, String versionComment) throws SaSystemException,
            SaAuthenticationException, SaDDCException;;

    /**
     * update a given document by a new one if you have streams for charsets or
     * token_languages, you can use array for that
     * 
     * @param documentDDCName
     * @param hdocID
     * @param properties
     *            key-value pairs, the key is the name of the field and value is
     *            the value of this field
     * @param streams
     *            array of data bytes (for multiple charsets)
     * @param versionComment
     * @return SaSaveInfo object, which gives back internal values and info
     *         about success of the save operation
     * @throws SaSystemException
     * @throws SaAuthenticationException
     * @throws SaDDCException
     */
    @Deprecated
    public SaSaveInfo updateDocument(String documentDDCName, String hdocID,
            Properties properties, InputStream[] streams, String versionComment) throws SaSystemException,
            SaAuthenticationException, SaDDCException;;

    /**
     * Create a new document if you have streams for charsets or
     * token_languages, you can use array for that
     * 
     * @param documentDDCName
     * @param properties
     *            key-value pairs, the key is the name of the field and value is
     *            the value of this field
     * @param streams
     *            array of data bytes (for multiple charsets)
     * @param versionComment
     * @param acls
     * @return SaSaveInfo object, which give back internal values and info about
     *         success of the save operation
     * @throws SaSystemException
     * @throws SaAuthenticationException
     * @throws SaDDCException
     * @deprecated use {@link #createDocument(DocumentInfo)}
     */
    @Deprecated
    public SaSaveInfo createDocument(String documentDDCName, Properties properties, InputStream[] streams, String versionComment, String acls) throws SaSystemException,
            SaAuthenticationException, SaDDCException;;

    /**
     * This is the replacement named by the deprecated five-argument createDocument.
     */
    public SaSaveInfo createDocument(DocumentInfo document) throws SaSystemException, SaAuthenticationException, SaDDCException;

    /**
     * Declares the same three exceptions as createDocument(DocumentInfo) and returns the same
     * SaSaveInfo type.
     */
    public SaSaveInfo createLink(LinkInfo link) throws SaSystemException, SaAuthenticationException, SaDDCException;

    /**
     * @param documentDDCName
     * @param hdocID
     * @param properties
     * @param streams
     * @param versionComment
     * @param acls
     * @return
     * @throws SaSystemException
     * @throws SaAuthenticationException
     * @throws SaDDCException
     * @deprecated use {@link #updateDocument(UpdateDocumentInfo)}
     */
    @Deprecated
    public SaSaveInfo updateDocument(String documentDDCName, String hdocID, Properties properties, InputStream[] streams, String versionComment, String acls) throws SaSystemException,
            SaAuthenticationException, SaDDCException;;

    /**
     * @param documentDDCName
     * @param hdocID
     * @param properties
     * @param streams
     * @param versionComment
     * @param acls
     * @param resolveLinks
     * @return
     * @throws SaSystemException
     * @throws SaAuthenticationException
     * @throws SaDDCException
     * @deprecated use {@link #updateDocument(UpdateDocumentInfo)}
     */
    @Deprecated
    public SaSaveInfo updateDocument(String documentDDCName, String hdocID, Properties properties, InputStream[] streams, String versionComment, String acls, boolean resolveLinks)
            throws SaSystemException, SaAuthenticationException, SaDDCException;;

    /**
     * @param documentDDCName
     * @param hdocID
     * @param properties
     * @param streams
     * @param versionComment
     * @param acls
     * @param resolveLinks
     * @param checkin
     * @return
     * @throws SaSystemException
     * @throws SaAuthenticationException
     * @throws SaDDCException
     * @deprecated use {@link #updateDocument(UpdateDocumentInfo)}
     */
    @Deprecated
    public SaSaveInfo updateDocument(String documentDDCName, String hdocID, Properties properties, InputStream[] streams, String versionComment, String acls, boolean resolveLinks,
            boolean checkin) throws SaSystemException, SaAuthenticationException, SaDDCException;;

    public SaSaveInfo updateDocument(final UpdateDocumentInfo document) throws SaSystemException, SaAuthenticationException, SaDDCException;

    /**
     * Checkout of a document. Sydador acts like a normal fileystem and will
     * reject any modification to an existing document until you check it in by
     * a subsequent call of releaseDocument.
     * 
     * @param hdoc
     * @throws SaSystemException
     * @throws SaAuthenticationException
     * @throws SaGetNodeException
     */
    public void checkoutDocument(String hdoc) throws SaSystemException, SaAuthenticationException, SaGetNodeException;;

    /**
     * Discard a checkout of a document.
     * 
     * @param hdoc
     * @throws SaSystemException
     * @throws SaAuthenticationException
     * @throws SaGetNodeException
     */
    public void discardCheckout(String hdoc) throws SaSystemException, SaAuthenticationException, SaGetNodeException;

    /**
     * Return a document to release state. It releases the lock that
     * checkoutDocument set or the one that {@link #updateDocument} set and
     * unlocks the normal HDOC for the next modification. The release version of
     * the document cannot be changed afterwards, since the status of this
     * version does not allow that but allows to create a new HDOC for the
     * changes and this consequently creates a new version of the document. This
     * must become the new released version of the document by creating a new
     * HDOC with this call before anyone can access the change and before it can
     * be subsequently modified again.
     * 
     * @param ddc
     *            the name of the DDC that the modified object uses
     * @param hdoc
     *            the existing HDOC number of the object which has been modified
     *            and is to he released
     * @param comment
     *            the comment has two purposes depending on what is done with
     *            the object: 1. when previously checked out the comment explain
     *            what kind of modifications have been done 2. when not
     *            previously checked out but to be updated explain what kind of
     *            modification shall be done to the object. It is used by the
     *            server in case the action is warm requested for the same
     *            object by the workflow. THEN: as long as the workflow has an
     *            action running on this object the comment provided will become
     *            part of the workflow comment How in the workflow shall unlock
     *            the document in the case it has been updated during a step and
     *            the user manually uses this api
     * @throws SaSystemException
     * @throws SaGetNodeException
     * @throws SaSetNodeException
     * @throws SaDDCException
     * @throws SaAuthenticationException
     */
    public void releaseDocument(String ddc, String hdoc, String comment) throws SaSystemException, SaAuthenticationException, SaGetNodeException, SaSetNodeException,
            SaDDCException;;

    public boolean isReleaseActive() throws SaAuthenticationException, SaSystemException;;

    public String getReleasedHdoc(String hdoc) throws SaAuthenticationException, SaSystemException;

    /**
     * try to lock a document for later modification described in the Sdoc.
     * 
     * @param sysRowId
     *            the SYSROWID of the document to lock
     * @param ddcName
     *            the name of the document's DDC
     * @return true, if the lock was successful
     * @throws SaSystemException
     * @throws SaAuthenticationException
     * @throws SaLockException
     */
    public boolean lockDocument(String sysRowId, String ddcName) throws SaSystemException, SaAuthenticationException, SaLockException;;

    /**
     * tries to unlock a document set free for later modification described in
     * the Sdoc.
     * 
     * @param sysRowId
     *            the SYSROWID of the document to unlock
     * @param ddcName
     *            the name of the document's DDC
     * @return true, if the unlock was successful
     * @throws SaSystemException
     * @throws SaAuthenticationException
     * @throws SaLockException
     */
    public boolean unlockDocument(String sysRowId, String ddcName) throws SaSystemException, SaAuthenticationException, SaLockException;;

    /**
     * get information about a document or node object
     * 
     * @param hdocID
     * @param currentRevision
     *            if the latest revision is read rather than the one the HDOC names
     * @param resolveLinks
     *            if a link is resolved to the document it shows
     * @return info about the document as SaDocInfo
     * @throws SaSystemException
     * @throws SaAuthenticationException
     */
    public SaDocInfo getDocumentInfo(String hdocID, boolean currentRevision, boolean resolveLinks) throws SaSystemException, SaAuthenticationException;;

    /**
     * get information about a document or node object
     * 
     * @param hdocID
     * @param currentRevision
     *            if the latest revision is read rather than the one the HDOC names
     * @param resolveLinks
     *            if a link is resolved to the document it shows
     * @param forceSizeDetermination
     *            if the sizes of the elements are determined even when that is costly
     * @return info about the document as SaDocInfo
     * @throws SaSystemException
     * @throws SaAuthenticationException
     */
    public SaDocInfo getDocumentInfo(String hdocID, boolean currentRevision, boolean resolveLinks, boolean forceSizeDetermination) throws SaSystemException, SaAuthenticationException;;

    /**
     * restore a archived version of the document
     * 
     * @param hdocID
     * @return SaSaveInfo object
     * @throws SaSystemException
     * @throws SaAuthenticationException
     * @throws SaDDCException
     */
    public SaSaveInfo restoreVersion(String hdocID) throws SaSystemException, SaAuthenticationException, SaDDCException;;

    /**
     * search documents (or nodes) with given query Info
     * 
     * @param sqlBuffer
     * @return List of property values
     * @throws SaSystemException
     * @throws SaAuthenticationException
     * @throws SaDBException
     */
    @Deprecated
    public List<SaPropertyValue[]> search(final String sqlBuffer) throws SaSystemException, SaAuthenticationException, SaDBException;

    /**
     * search documents (or nodes) with given query Info
     * 
     * @param queryInfo
     * @return List of document infos
     * @throws SaSystemException
     * @throws SaAuthenticationException
     * @throws SaDBException
     */
    public List<SaDocumentInfo> searchHQL(final SaQueryInfo queryInfo) throws SaSystemException, SaAuthenticationException, SaDBException;

    /**
     * deletes a document (or an archived version)
     * 
     * @param hdocID
     * @param deleteHierarchy
     * @throws SaSystemException
     * @throws SaAuthenticationException
     * @throws SaDDCException
     */
    public void deleteDocument(String hdocID, int deleteHierarchy) throws SaSystemException, SaAuthenticationException, SaDDCException;;

    /**
     * returns a list of version objects-ids for a HDOC or HDOC
     * 
     * 
     * @param ddc
     *            the document class to know how this document or node is stored
     * @param sysRowId
     *            the SYSROWID of the document
     * @return List of strings containing all version IDs of the document
     * @throws SaSystemException
     * @throws SaAuthenticationException
     */
    public List<String> getVersionIDs(String ddc, String sysRowId) throws SaSystemException, SaAuthenticationException;;

    /**
     * read an archived document from server and return a stream to read the
     * contents from
     * 
     * @param hdocID
     * @param elementNumber
     * @throws SaSystemException
     * @throws SaAuthenticationException
     */
    public InputStream readVersionDocument(String hdocID, int elementNumber) throws SaSystemException, SaAuthenticationException;;

    /**
     * read form data for an archived version of a document
     * 
     * @param hdocID
     *            ID of the document
     * @return SaVersionData information object containing some infos for given
     *         version
     * @throws SaSystemException
     * @throws SaAuthenticationException
     * @throws SaDDCException
     */
    public SaVersionData readVersionMetadata(String hdocID) throws SaSystemException, SaAuthenticationException, SaDDCException;

    /**
     * resolve a archive id of version of a document to the latest HDOC
     * 
     * @param hdocID
     * @return
     * @throws SaSystemException
     * @throws SaAuthenticationException
     */
    public String resolveLatestHDoc(String hdocID) throws SaSystemException, SaAuthenticationException;;

    /**
     * Remove a event permanently.
     * 
     * @param event
     *            , the event to remove
     * @return true, if the event was removed properly.
     * @throws SaSystemException
     */
    @Deprecated
    public boolean removeEvent(SaEvent event) throws SaSystemException;

    /**
     * @param hdocID
     * @param currentRevision
     * @param elementNumber
     * @return
     * @throws SaSystemException
     * @throws SaAuthenticationException
     * @throws SaDDCException
     */
    @Deprecated
    public String readDocumentFilename(String hdocID, boolean currentRevision, int elementNumber) throws SaSystemException, SaAuthenticationException, SaDDCException;;

    /**
     * @param hdocID
     * @param elementNumber
     * @return
     * @throws SaSystemException
     * @throws SaAuthenticationException
     * @throws SaDDCException
     */
    @Deprecated
    public String readVersionDocumentFilename(String hdocID, int elementNumber) throws SaSystemException, SaAuthenticationException, SaDDCException;;

    /**
     * Returns a single String even though the name is plural, and this signature does not fix how
     * several names would be joined.
     */
    public String getACLNames(String hdocID) throws SaSystemException, SaAuthenticationException, SaDDCException;;

    /**
     * SaSetACLException is declared only by this call, so only callers of setACLName have to
     * handle it.
     */
    public SaSaveInfo setACLName(String ddcStr, String hdocID, String aclName, String versionComment) throws SaSystemException, SaAuthenticationException, SaDDCException, SaSetACLException;;

    public List<String> getInvolvedUsers(String hdocID) throws SaSystemException, SaAuthenticationException, SaDDCException;;

    /**
     * Deprecated. getAcls below returns SaAcl objects instead of bare name strings.
     */
    @Deprecated
    public List<String> getAllACLs() throws SaSystemException, SaAuthenticationException;

    public List<SaAcl> getAcls() throws SaSystemException, SaAuthenticationException;;

    /**
     * One SaACLRights result covers the whole aclNames array, not one result per element.
     */
    public SaACLRights getACLRights(String[] aclNames) throws SaSystemException, SaAuthenticationException;;

    public SaDocAccessData getDocumentAccessData(String hdoc) throws SaSystemException, SaAuthenticationException;;

    /**
     * Declares SaLockException, like lockDocument and unlockDocument.
     */
    public SaLockInfo getLockInfo(String sysRowId) throws SaSystemException, SaAuthenticationException, SaLockException;;

    public SaWFConnector getWorkflowConnector() throws SaAuthenticationException, SaSystemException;

    /**
     * Declares only SaSystemException, so a caller checking the connection does not have to catch
     * SaAuthenticationException.
     */
    public boolean isAlive() throws SaSystemException;;

    /**
     * Deprecated. The three-argument overload takes the same hdoc and element index plus the
     * currentRevision flag.
     */
    @Deprecated
    public String getAnnotations(String documentHdoc, int indexOfContentElement) throws SaAuthenticationException, SaSystemException;

    /**
     * Get the annotations for a given HDOC and content element. If there are multiple
     * annotation versions it is merged into one set and the latest version is
     * returned
     * 
     * @param hdoc
     *            The HDOC ID
     * @param indexOfContentElement
     *            The index of the content element
     * @param currentRevision
     *            If the annotations of the document's current revision are read
     *            rather than those of the revision the HDOC names.
     * @return The annotation set or null if there is no annotation yet.
     * @throws SaAuthenticationException
     * @throws SaSystemException
     */
    public String getAnnotations(String hdoc, int indexOfContentElement, boolean currentRevision) throws SaAuthenticationException, SaSystemException;

    /**
     * Takes the annotation set as a String, the same type getAnnotations returns for an element.
     */
    public void setAnnotations(String hdoc, int indexOfContentElement, String annotation) throws SaAuthenticationException, SaSystemException;

    /**
     * Declares SaFolderException in addition to SaDBException, which getFolderParent and the path
     * lookups do not.
     */
    public List<SaDocumentInfo> getFolderChildren(String folderTableDDC, String folderId, int depth, SaQueryInfo queryInfo, int maxFoldersPerLevel) throws SaSystemException, SaAuthenticationException,
            SaDBException, SaFolderException;;

    /**
     * Deprecated. The overload below adds the forceLoadVariables flag.
     */
    @Deprecated
    public SaDocumentInfo getFolderInfo(String folderTableDDC, String folderId) throws SaSystemException, SaAuthenticationException, SaDBException, SaFolderException;;

    public SaDocumentInfo getFolderInfo(String folderTableDDC, String folderId, boolean forceLoadVariables) throws SaSystemException, SaAuthenticationException, SaDBException,
            SaFolderException;;

    /**
     * Unlike getFolderInfo, declares no SaFolderException.
     */
    public SaDocumentInfo getFolderParent(String folderTableDDC, String folderId) throws SaSystemException, SaAuthenticationException, SaDBException;;

    /**
     * Returns a List for the path, whereas getFolderByPath with the same three arguments returns a
     * single SaDocumentInfo. Slashes in the path are taken as backslashes.
     */
    public List<SaDocumentInfo> getFolderFromPath(String folderTableDDC, String startNodeId, String folderPath) throws SaSystemException, SaAuthenticationException, SaDBException;;

    public SaDocumentInfo getFolderByPath(String folderTableDDC, String startFolderId, String folderPath) throws SaSystemException, SaAuthenticationException, SaDBException;;

    /**
     * Deprecated. The SaFolderSaveInfo overload below takes the same Properties argument.
     */
    @Deprecated
    public String createFolder(String folderTableDDC, String parentId, String beforeChild, String folderName, SaFolderConstants.FOLDER_TYPE folderType, Properties properties)
            throws SaSystemException, SaAuthenticationException, SaDDCException, SaFolderNameException;;

    public String createFolder(SaFolderSaveInfo saFolderDescription, Properties properties) throws SaSystemException, SaAuthenticationException, SaDDCException, SaFolderNameException;;

    public void updateFolder(String folderTableDDC, String folderId, Properties properties) throws SaSystemException, SaAuthenticationException, SaDDCException, SaFolderNameException;;

    /**
     * Declares SaDDCException rather than the SaDBException that getFolderChildren and searchHQL
     * declare.
     */
    public List<SaDocumentInfo> searchFolderDocuments(String folderTableDDC, String folderId, SaQueryInfo queryInfo) throws SaSystemException, SaAuthenticationException, SaDDCException;

    public void deleteFolder(String folderTableDDC, String folderId) throws SaSystemException, SaAuthenticationException, SaDDCException;;

    public String copyFolder(String folderTableDDC, String folderId, String destinationId, String beforeChild, boolean copyLinks) throws SaSystemException,
            SaAuthenticationException, SaDDCException;;

    public void moveFolder(String folderTableDDC, String folderId, String destinationId, String beforeChild) throws SaSystemException, SaAuthenticationException,
            SaDDCException;;

    /**
     * Declares SaSetNodeException, which removeFromFolder does not, so code wrapping both must
     * handle it only for this call.
     */
    public void addToFolder(String folderTableDDC, String documentId, String documentDDC, String folderId) throws SaSystemException, SaAuthenticationException,
            SaDDCException, SaSetNodeException;;

    public void removeFromFolder(String folderTableDDC, String documentSysRowId, String documentDDC, String folderId) throws SaSystemException, SaAuthenticationException,
            SaDDCException;;

    public void moveToFolder(String folderTableDDC, String documentId, String documentDDC, String folderOrigin, String folderDestination) throws SaSystemException, SaAuthenticationException,
            SaDDCException;;

    public List<SaDocumentInfo> getDocumentFolders(String folderTableDDC, String documentDDC, String sysRowId) throws SaSystemException, SaAuthenticationException, SaDDCException, SaSetNodeException;;

    /**
     * Same three arguments as getDocumentFolders, but returns only a long count instead of the
     * list.
     */
    public long getDocumentFolderCount(String folderTableDDC, String documentDDC, String sysRowId) throws SaSystemException, SaAuthenticationException, SaDDCException, SaSetNodeException;;

    public void setFolderAcl(String folderTableDDC, String folderId, String aclName) throws SaSystemException, SaAuthenticationException, SaDDCException;;

    public SaDocAccessData getFolderRights(String folderTableDDC, String folderId) throws SaSystemException, SaAuthenticationException, SaDDCException;;

    public SaFolderClass getFolderClass(String strFolderDDCStr) throws SaSystemException, SaAuthenticationException, SaDDCException;;

    /**
     * Results come back as a Set, so duplicate SaFolderClass entries collapse according to
     * SaFolderClass equality.
     */
    public Set<SaFolderClass> searchFolderClass(SaFolderClassSearchInfo saFolderClassSearchInfo) throws SaSystemException, SaAuthenticationException;;

    public List<String> getSystemFiles(SystemFileKind storageKind, String filter) throws SaAuthenticationException, SaSystemException;;

    public void storeSystemFile(SystemFileKind storageKind, String fileName, InputStream fileContent) throws SaAuthenticationException, SaSystemException;;

    public InputStream loadSystemFile(SystemFileKind storageKind, String fileName) throws SaAuthenticationException, SaSystemException;;

    public void logClientEvent(String hdoc, SaConstants.ProtoEvents eventClass, String logItem) throws SaSystemException, SaAuthenticationException;;

    public void changePassword(String forUser, String currPassword, String currClient, String newPassword) throws SaSystemException, SaAuthenticationException;;

    public List<UsersRights> getAuthorizedUsers(String hdoc, String userFilter, MatchKind matchKind) throws SaSystemException, SaAuthenticationException;;

    /**
     * The size is an int, so it cannot exceed Integer.MAX_VALUE, 2,147,483,647, which is about 2
     * GiB if counted in bytes. getDocumentFolderCount, by contrast, returns a long.
     */
    public int getArchivedSize(String hdoc) throws SaSystemException, SaAuthenticationException;;

    /**
     * Creates a entry in a Lookup Table in the Repository.
     * 
     * @param table
     *            The Name of the DDC
     * @param entryAndInhibitSupport
     *            A Properties object containing the fields as key and values,
     *            and the optional key _inhibit_workflow_ for disabling workflow
     *            events
     * @return The ID of the new entry
     */
    @Deprecated
    public String createLookupEntry(String table, Properties entryAndInhibitSupport) throws SaSystemException, SaAuthenticationException, SaDDCException;

    /**
     * Sets new values for a Lookup Table entry in the Repository.
     * 
     * @param table
     *            The Name of the DDC
     * @param hdoc
     *            The ID of the entry to set the values for
     * @param entryAndInhibitSupport
     *            A Properties object containing the fields as key and values,
     *            and the optional key _inhibit_workflow_ for disabling workflow
     *            events
     */
    @Deprecated
    public void updateLookupEntry(String table, String hdoc, Properties entryAndInhibitSupport) throws SaSystemException, SaAuthenticationException, SaDDCException;;

    /**
     * Deletes a entry in a Lookup Table in the Repository.
     * 
     * @param table
     *            The Name of the DDC
     * @param hdoc
     *            The ID of the entry to delete
     */
    @Deprecated
    public void deleteLookupEntry(String table, String hdoc) throws SaSystemException, SaAuthenticationException, SaDDCException;;

    /**
     * Declares no checked exception, unlike getCurrentUserInfo, so it can be called where neither
     * SaSystemException nor SaAuthenticationException can be handled.
     */
    public String getCurrentUserName();

    /**
     * @param folderTimes
     * @return
     * @throws SaSystemException
     * @throws SaAuthenticationException
     */
    public Set<FolderUpdateInfo> getFolderUpdateInfo(final Map<String, Long> folderTimes) throws SaSystemException, SaAuthenticationException;;

    /**
     * SaSapUrlException is declared only by this call.
     */
    public SapDocInfo checkSapUrl(final String docUrl) throws SaSystemException, SaSapUrlException, SaAuthenticationException;;

    /**
     * Takes a version comment and an ACL name alongside a stream array. The overload
     * below takes a DocumentInfo instead of these separate arguments.
     */
    public SaSaveInfo cacheDocument(String hdoc, String strDocumentClass, Properties properties, InputStream[] streams, String versionComment, String aclName) throws SaSystemException,
            SaAuthenticationException, SaDDCException;

    /**
     * Declares the same exception set as createDocument(DocumentInfo), with the hdoc passed as an
     * extra argument.
     */
    public SaSaveInfo cacheDocument(String hdoc, DocumentInfo document) throws SaSystemException, SaAuthenticationException, SaDDCException;

    public SaUserInfo getCurrentUserInfo() throws SaAuthenticationException, SaSystemException;;

    /**
     * Let the search engine know about this user's existence. This is not done
     * by other connector calls
     * 
     * @param present
     * @throws SaAuthenticationException
     * @throws SaSystemException
     */
    @Deprecated
    public void setCurrentUserPresent(boolean present) throws SaAuthenticationException, SaSystemException;

    /**
     * Update the owner's information (avatar, e-mail address). This information
     * is also used by the webclient
     * 
     * @param userInformation
     *            the information to be updated
     * @throws SaAuthenticationException
     * @throws SaSystemException
     */
    public void updateCurrentUserInformation(MutableUserInformation userInformation) throws SaAuthenticationException, SaSystemException;;

    /**
     * Declares java.util.concurrent.TimeoutException, a checked exception, so callers must catch
     * or rethrow it alongside the rendering exceptions. The result is a List, so one element can
     * yield several renditions.
     */
    public List<Rendition> getRendition(Element element, Options options) throws FormatNotSupportedException, PreconditionFailedException, TimeoutException, RenderingException,
            SaAuthenticationException, SaSystemException;;

    /**
     * Declares only SaBarcodeException, so neither SaSystemException nor SaAuthenticationException
     * appears in this signature.
     */
    public void sendBarcode(String indexMask, String docUid, String contentRep, String sid, String docType, String value, int mandant) throws SaBarcodeException;;

    /**
     * Like the two format queries below, declares no checked exception.
     */
    public boolean hasRenderEngine();

    /**
     * Returned as a Set, so each source format appears at most once.
     */
    public Set<SourceFormat> getSupportedRenderSourceFormats();

    /**
     * Returned as a Set, so each target format appears at most once.
     */
    public Set<TargetFormat> getSupportedRenderTargetFormats();

    /**
     * Enable or disable the showing of event messages
     * 
     * @param eventsEnabled
     *            <code>true</code> if events shall be sent
     * @throws SaSystemException
     *             if there is an internal error
     * @throws SaAuthenticationException
     *             if there is an authentication error
     */
    public void setEventsEnabled(final boolean eventsEnabled) throws SaSystemException, SaAuthenticationException;

    /**
     * Check if events can be received.
     * 
     * @return <code>true</code> if events shall be sent
     * @throws SaSystemException
     *             if there is an internal error
     * @throws SaAuthenticationException
     *             if there is an authentication error
     */
    public boolean getEventsEnabled() throws SaSystemException, SaAuthenticationException;

    /**
     * Invokes an operation
     * 
     * @param operation
     *            The operation to invoke
     * @param <T>
     *            The return type of the operation
     * @return The operation result
     * @throws SaSystemException
     *             if there is an internal error
     * @throws SaAuthenticationException
     *             if there is an authentication error
     */
    public <T extends Serializable> T invoke(final Operation<T> operation) throws SaAuthenticationException, SaSystemException;

    /**
     * Get a DDC by its shortname
     * 
     * @param shortname
     *            The DDC shortname
     * @return The DDC or <code>null</code> if no DDC can be found
     * @throws SaSystemException
     *             if there is an internal error
     * @throws SaAuthenticationException
     *             if there is an authentication error
     */
    public DDC getDDC(final String shortname) throws SaSystemException, SaAuthenticationException;
}
