package net.talvomex.rssp.entity;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.Externalizable;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.security.GeneralSecurityException;
import java.security.Key;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.sql.Blob;
import java.sql.SQLException;
import java.util.Date;
import java.util.zip.CRC32;

import javax.crypto.Cipher;
import javax.crypto.CipherOutputStream;
import javax.persistence.Basic;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.Lob;
import javax.persistence.ManyToOne;
import javax.persistence.Table;
import javax.persistence.Transient;

import net.talvomex.rssp.config.EncryptionFile;
import net.talvomex.rssp.constants.BinaryDataConstants;
import net.talvomex.rssp.entity.dash.User;
import net.talvomex.rssp.utils.Base64;

import org.apache.log4j.Logger;
import org.apache.openjpa.enhance.PCRegistry;
import org.apache.openjpa.enhance.PersistenceCapable;
import org.apache.openjpa.enhance.RedefinitionHelper;
import org.apache.openjpa.enhance.StateManager;
import org.apache.openjpa.persistence.DataCache;

/**
 * This entity class contains meta-information regarding a file managed by the system and its binary content.
 */
@Entity
@Table(name = "BinaryData")
@DataCache(enabled = false)
public class BinaryData implements Serializable, Cloneable, PersistenceCapable, Externalizable {
	
	/**
	 * null marks an entity not yet saved; the database assigns the id on insert.
	 */
	public static final Integer UNSET_ID = null;
	
	private Integer binaryDataId = UNSET_ID;
	private int binaryDataType;
	// e.g. 10-16-01.zip
	private String fileName;
	/**
	 * Stays -1 until content is first set; setContent then stores the CRC32, or null for null
	 * content.
	 */
	private Integer checksum = -1;

	private Date lastModifiedAt;
	
	/**
	 * A count of references to this entity.
	 */
	private int refCount;
	/**
	 * Read each time the stored form is built or decrypted, so it must be set before content is
	 * first read back or persisted.
	 */
	private Boolean secured = false;
	
	/**
	 * The mime type string which can be used for HTTP download header.
	 */
	private String mimeType;
	
	/**
	 * Content of file as an array of bytes (plain, never encrypted).
	 */
	private byte[] content = null;
	// stored form of content; encrypted when secured = true
	private transient byte[] contentBlob;

	private User lastModifiedByPrincipal;

	/**
     * The system key mapped to key encoded in the resources/config.key.
     */
	private static final String KEY = "config.key";
	
	/**
	 * Appended to the key's algorithm name to form the cipher transformation.
	 */
	private static final String SUFFIX = "/ECB/PKCS5Padding";
	private static final String MD5 = "MD5"; 
	
	private static final Logger logger = Logger.getLogger(BinaryData.class);
	
	public BinaryData() {
		super();
	}
	
	/**
	 * BinaryData constructor.  This constructor overwrites any existing lastModifiedAt value.
	 * 
	 * @param aLastModifiedTime Date (by reference; not copied to new instance).
	 */
	public BinaryData(Integer binaryDataId, int binaryDataType, String fileName, byte[] contents, int checksum, Date aLastModifiedTime) {
		this(binaryDataId, binaryDataType, fileName, contents, checksum);
		// setContent in the delegated constructor already set the time to now; this overwrites it
		// with the given time.
		setLastModifiedAt(aLastModifiedTime);
	}
	
	/**
	 * BinaryData constructor.  The lastModifiedAt value is set to the current time when the content is set.
	 */
	public BinaryData(Integer binaryDataId, int binaryDataType, String fileName, byte[] contents, int checksum) {
		this();
		this.binaryDataId = binaryDataId;
		setBinaryDataType(binaryDataType);
		setFileName(fileName);
		setContent(contents);
		// This runs after setContent, so the checksum passed in replaces the one just computed
		// from contents.
		setChecksum(checksum);
	}
	
	/**
	 * BinaryData constructor.  This constructor overwrites any existing lastModifiedAt value.
	 */
	public BinaryData(DocumentTypeMemento documentTypeMemento) {
		this();
		binaryDataId = null;
		setBinaryDataType(BinaryDataConstants.POLICY_FILE);
		setFileName(documentTypeMemento.getNamespace());
		// No content is set here, so content and blob stay null and the checksum is 0 rather than
		// a CRC.
		setChecksum(0);
		setLastModifiedAt(new Date());
	}

	/**
	 * BinaryData constructor.  This constructor overwrites any existing lastModifiedAt value.
	 */
	public BinaryData(int binaryDataType, String fileName, byte[] contents) {
		this();
		binaryDataId = null;
		setBinaryDataType(binaryDataType);
		setFileName(fileName);
		setContent(contents);
	}
	
	/**
	 * Database key for the particular entity instance.
	 * 
	 * @return Integer key if saved, or null when unsaved.
	 */
	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	public Integer getBinaryDataId() {
		if (pcStateManager == null) {
			return pcgetBinaryDataId();
		}
		// When the instance is managed, the state manager is told of the read first so it can load
		// the field. Index 0 is binaryDataId in pcFieldNames.
		pcStateManager.accessingField(pcInheritedFieldCount + 0);
		return pcgetBinaryDataId();
	}

	/**
	 * Gets the binary data type.
	 * 
	 * @return int representation of the BinaryData type.
	 */
	public int getBinaryDataType() {
		if (pcStateManager == null) {
			return pcgetBinaryDataType();
		}
		pcStateManager.accessingField(pcInheritedFieldCount + 1);
		return pcgetBinaryDataType();
	}

	/**
	 * Retrieves the delete reference count.
	 * @return int reference count for this entity.
	 */
	@Column(name = "DeleteRefCount")
	public int getRefCount() {
		if (pcStateManager == null) {
			return pcgetRefCount();
		}
		pcStateManager.accessingField(pcInheritedFieldCount + 8);
		return pcgetRefCount();
	}

	/**
	 * This method returns the String representation of the files name (incl. file extension)
	 * managed by this class.
	 * 
	 * @return String filename
	 */
	public String getFileName() {
		if (pcStateManager == null) {
			return pcgetFileName();
		}
		pcStateManager.accessingField(pcInheritedFieldCount + 4);
		return pcgetFileName();
	}

	/**
	 * This method returns the file name without the extension.  It strips off the text from the last
	 * period character onwards.
	 * 
	 * @return String name without extension.
	 */
	@Transient
	public String getFileNameNoExtension() {
		// fileName must not be null. Only the last dot counts: "a.tar.gz" gives "a.tar", ".zip"
		// gives "", and a name without a dot is returned unchanged.
		int dotIndex = getFileName().lastIndexOf(".");
		if (dotIndex >= 0)
			return getFileName().substring(0, dotIndex);
		else
			return getFileName();
	}

	@Transient
	/**
	 * Retrieves binary content, decrypting the stored blob if needed.
	 * @return Binary content.
	 */
	public byte[] getContent() {		
		if (this.content == null) {
			// content is not a persistent field. After a load it is rebuilt from the stored blob
			// on first access, and decrypted when secured is true.
			readToContent();
		}
		return this.content;
	}

	/**
	 * Retrieves checksum of binary content; null if not set.
	 * @return Integer CRC32 checksum of binary content
	 */
	public Integer getChecksum() {
		if (pcStateManager == null) {
			return pcgetChecksum();
		}
		pcStateManager.accessingField(pcInheritedFieldCount + 2);
		return pcgetChecksum();
	}

	/**
	 * Retrieves the last modified time of this binary data (meta-information)
	 * 
	 * @return Date (pointer to value)
	 * @see getLastModifiedAt()
	 */
	@Transient
	public Date getLastModifiedTime() {
		return getLastModifiedAt();
	}
	
	/**
	 * The last modified time of the document; set upon instantiation, or via mutators.
	 */
	@Column(name="lastModifiedAt")
	public Date getLastModifiedAt() {
		if (pcStateManager == null) {
			return pcgetLastModifiedAt();
		}
		pcStateManager.accessingField(pcInheritedFieldCount + 5);
		return pcgetLastModifiedAt();
	}

	/**
	 * Sets the binary data ID.
	 * 
	 * @param binaryDataId Set the binaryDataId.
	 */
	public void setBinaryDataId(Integer binaryDataId) {
		if (pcStateManager == null) {
			pcsetBinaryDataId(binaryDataId);
			return;
		}
		// A managed instance hands the change to its state manager, which records it and then
		// writes the field. An unmanaged instance writes the field directly.
		pcStateManager.settingObjectField(this, pcInheritedFieldCount + 0, pcgetBinaryDataId(), binaryDataId, 0);
	}

	public void setBinaryDataType(int binaryDataType) {
		if (pcStateManager == null) {
			pcsetBinaryDataType(binaryDataType);
			return;
		}
		pcStateManager.settingIntField(this, pcInheritedFieldCount + 1, pcgetBinaryDataType(), binaryDataType, 0);
	}

	public void setRefCount(int refCount) {
		if (pcStateManager == null) {
			pcsetRefCount(refCount);
			return;
		}
		pcStateManager.settingIntField(this, pcInheritedFieldCount + 8, pcgetRefCount(), refCount, 0);
	}

	public void setFileName(String fileName) {
		if (pcStateManager == null) {
			pcsetFileName(fileName);
			return;
		}
		pcStateManager.settingStringField(this, pcInheritedFieldCount + 4, pcgetFileName(), fileName, 0);
	}

	/**
	 * Every content change also stamps the current time and the current user.
	 */
	public void setContent(byte[] contents) {
		this.content = contents;

		if (contents != null) {
			calculateCheckSum(contents);
		} else {
			setChecksum(null);		// null content should/must have null checksum
		}
		// Clearing the stored form makes the next getContentBlob rebuild it from the new content.
		// Going through the setter also lets a state manager record the column as changed.
		this.setContentBlob(null);
		setLastModifiedAt(new Date());
		setLastModifiedByPrincipal(User.getCurrentUser());
	}

	/**
	 * This method resets the last modified time attribute on the class.
	 *  
	 * @param lastModifiedAt Date to set.
	 */
	public void setLastModifiedAt(Date lastModifiedAt) {
		if (pcStateManager == null) {
			pcsetLastModifiedAt(lastModifiedAt);
			return;
		}
		pcStateManager.settingObjectField(this, pcInheritedFieldCount + 5, pcgetLastModifiedAt(), lastModifiedAt, 0);
	}

	public void setChecksum(Integer checksum) {
		if (pcStateManager == null) {
			pcsetChecksum(checksum);
			return;
		}
		pcStateManager.settingObjectField(this, pcInheritedFieldCount + 2, pcgetChecksum(), checksum, 0);
	}

	/**
	 * This method calculates a CRC32 checksum on the content of the file.  This 
	 * checksum will be used to identify duplicate file contents.  The calculated
	 * value is set as an attribute of this object.
	 * 
	 */
	private void calculateCheckSum(byte[] contents) {
		CRC32 crc = new CRC32();
		crc.update(contents);
		// CRC32 gives a long from 0 to 2^32-1. The cast keeps the low 32 bits, so values from 2^31
		// up become negative; for example, 0xFFFFFFFF becomes -1. Empty content has CRC 0.
		setChecksum((int) crc.getValue());
	}
		
	@ManyToOne(fetch = FetchType.EAGER)
	@JoinColumn(name = "LastModifiedByPrincipalID")
	public User getLastModifiedByPrincipal() {
		if (pcStateManager == null) {
			return pcgetLastModifiedByPrincipal();
		}
		pcStateManager.accessingField(pcInheritedFieldCount + 6);
		return pcgetLastModifiedByPrincipal();
	}

	/**
	 * Do not use this mutator directly; use <code>read(InputStream)</code> instead.
	 */
	public void setLastModifiedByPrincipal(User user) {
		if (pcStateManager == null) {
			pcsetLastModifiedByPrincipal(user);
			return;
		}
		pcStateManager.settingObjectField(this, pcInheritedFieldCount + 6, pcgetLastModifiedByPrincipal(), user, 0);
	}
	
	public Object clone() {
		try {
			// Object.clone is shallow, so the copy shares the content and blob arrays, the User
			// and the Date with the original.
			BinaryData clone = (BinaryData) super.clone();
			// the copy is not managed by the original's state manager
			clone.pcStateManager = null;
			// A null id makes the copy be inserted as a new row when persisted.
			clone.setBinaryDataId(UNSET_ID);
			return clone;
		} catch (CloneNotSupportedException ex) {
			throw new Error(ex.toString());
		}
	}

	/*
	 * Two instances of BinaryData will be equal if they are also checksum-equal.
	 */
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (!(obj instanceof BinaryData))
			return false;
		
		BinaryData binaryData = (BinaryData) obj;

		// Equality uses the checksum alone. Different contents with the same CRC32 compare equal,
		// and two instances whose checksums are both null are equal. Id, name and type are
		// ignored.
		if (getChecksum() != null ? !getChecksum().equals(binaryData.getChecksum()) : binaryData.getChecksum() != null)
			return false;
		
		return true;
	}

	@Override
	public int hashCode() {
		// Agrees with equals: equal checksums give equal hashes, and a null checksum gives 0.
		return (getChecksum() != null ? getChecksum().hashCode() : 0);
	}
	
	/**
	 * This static method accepts a blob and returns
	 * its content as an array of bytes.
	 */
	public static byte[] toByteArray(Blob fromBlob) {
	    ByteArrayOutputStream baos = new ByteArrayOutputStream();
	    try {
	      // SQL and I/O errors are rethrown unchecked.
	      return toByteArrayImpl(fromBlob, baos);
	    } 
	    catch (SQLException e) {
	      throw new RuntimeException(e);
	    } 
	    catch (IOException e) {
	      throw new RuntimeException(e);
	    } 
	    finally {
	      if (baos != null) {
	        try {
	          baos.close();
	        } 
	        catch (IOException ex) {}
	      }
	    }
	}

	
	/**
	 * Copies the whole binary stream of the blob into the given output stream.
	 */
	private static byte[] toByteArrayImpl(Blob fromBlob, ByteArrayOutputStream baos) throws SQLException, IOException {
		// The whole blob is read into memory.
		InputStream is = new BufferedInputStream(fromBlob.getBinaryStream());
		
	    try {
	    	int read;
	    	while ((read = is.read()) != -1)
	    		baos.write(read);
	    } 
	    finally {	      
	      if (is != null) {
	        try {
	          is.close();
	        } 
	        catch (IOException ex) {}
	      }
	    }
	    return baos.toByteArray();
	}

	/**
	 * Retrieves secured indicator for this data.  A secured binary data is stored encrypted by the system
	 * and cannot be read directly.
	 * 
	 * @return Boolean secured true if the data is secured; false otherwise.
	 */
	public Boolean getSecured() {
		if (pcStateManager == null) {
			return pcgetSecured();
		}
		pcStateManager.accessingField(pcInheritedFieldCount + 9);
		return pcgetSecured();
	}

	public void setSecured(Boolean secured) {
		if (pcStateManager == null) {
			pcsetSecured(secured);
			return;
		}
		pcStateManager.settingObjectField(this, pcInheritedFieldCount + 9, pcgetSecured(), secured, 0);
	}
	
	@Column(name="MIMEType")
	public String getMimeType() {
		if (pcStateManager == null) {
			return pcgetMimeType();
		}
		pcStateManager.accessingField(pcInheritedFieldCount + 7);
		return pcgetMimeType();
	}

	public void setMimeType(String mimeType) {
		if (pcStateManager == null) {
			pcsetMimeType(mimeType);
			return;
		}
		pcStateManager.settingStringField(this, pcInheritedFieldCount + 7, pcgetMimeType(), mimeType, 0);
	}
	
	/**
	 * This method retrieves the contents of the file into the <code>content</code> attribute.
	 */
	public void readToContent() {
		// Does nothing when content is already present or there is no blob. Decryption uses the
		// current value of secured.
		if (this.content == null) {
			if (this.getContentBlob() != null) {
				this.content = decrypt(this.getContentBlob());
			}
		}
	}
	
	/**
	 * This method resets the last modified date to the current date and time.
	 */
	public void updateLastModified(User currentUser) {
		setLastModifiedByPrincipal(User.getCurrentUser());
		setLastModifiedAt(new Date());
	}
	
 	@Lob
	@Basic(fetch=FetchType.LAZY)
	@Column(nullable = false, name = "value")
	public byte[] getContentBlob() {
		if (pcStateManager == null) {
			return pcgetContentBlob();
		}
		// The blob column is fetched lazily, so for a managed instance this call may load it from
		// the database. If it loads nothing, pcgetContentBlob derives it from content.
		pcStateManager.accessingField(pcInheritedFieldCount + 3);
		return pcgetContentBlob();
	}

	public void setContentBlob(byte[] contentBlob) {
		if (pcStateManager == null) {
			pcsetContentBlob(contentBlob);
			return;
		}
		pcStateManager.settingObjectField(this, pcInheritedFieldCount + 3, pcgetContentBlob(), contentBlob, 0);
	}
	
	private byte[] encrypt(byte[] src) {
		if (this.getSecured()) {
			try {
				Cipher cipher = getSiteSecretCipher(Cipher.ENCRYPT_MODE);
				ByteArrayOutputStream os = new ByteArrayOutputStream();
				CipherOutputStream cos = new CipherOutputStream(os, cipher);
				cos.write(src);
				// Closing the cipher stream runs the final cipher step, which writes the last
				// padded block. Reading the buffer before close would lose that block.
				cos.close();
				byte[] dest = os.toByteArray();
				
				if (logger.isInfoEnabled()) {
					logCryptoEvent("encrypt", src, dest);
				}
				return dest;
			} catch (IOException ioe) {
				throw new IllegalStateException(ioe.getMessage(), ioe);
			}
		}
		// When not secured, the input array itself is returned without a copy.
		return src;
	}
	
	private byte[] decrypt(byte[] src) {
		if (this.getSecured()) {
			try {
				Cipher cipher = getSiteSecretCipher(Cipher.DECRYPT_MODE);
				ByteArrayOutputStream os = new ByteArrayOutputStream();
				CipherOutputStream cos = new CipherOutputStream(os, cipher);
				cos.write(src);
				// Closing finishes decryption and strips the padding, so the buffer is complete
				// only after this.
				cos.close();
				byte[] dest = os.toByteArray();
				if (logger.isInfoEnabled()) {
					logCryptoEvent("decrypt", src, dest);
				}
				return dest;
			} catch (IOException ioe) {
				throw new IllegalStateException(ioe.getMessage(), ioe);
			}
		}
		// When not secured, the stored bytes are returned as the content without a copy.
		return src;		
	}

	/**
	 * Only MD5 digests and lengths are logged, never the bytes. PKCS5 padding always adds at least
	 * one byte, so with a 16-byte block, 20 bytes encrypt to 32 and 16 bytes also encrypt to 32.
	 */
	private void logCryptoEvent(String operation, byte[] src, byte[] dest) {
		String md5In = md5(src);
		int lengthIn = src.length;
		String md5Out = md5(dest);
		int lengthOut = dest.length;
		logger.info(operation + "::" + getFileName() + "::" + md5In + "::" + lengthIn + "::" + md5Out + "::" + lengthOut);
	}
	
	private Cipher getSiteSecretCipher(int mode) {
		try {
			ClassLoader classLoader = Thread.currentThread().getContextClassLoader();
			
			Key key = null;
			try {
		    	// The key is read from the classpath resource on every call, through the thread's
		    	// context class loader. Any failure to read it ends as an IllegalStateException.
		    	key = EncryptionFile.readEncodedKey(classLoader.getResourceAsStream(KEY));
			} catch (Exception e) { throw new GeneralSecurityException(e); }
			
			// Builds, for example, "AES/ECB/PKCS5Padding" when the key's algorithm is "AES".
			Cipher cipher = Cipher.getInstance(key.getAlgorithm() + SUFFIX);
			cipher.init(mode, key);
			return cipher;
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException(e.getMessage(), e);
		}
	}
	
	private String md5(byte[] content) {
		try {
			MessageDigest messageDigest = MessageDigest.getInstance(MD5);
			return Base64.byteArrayToBase64(messageDigest.digest(content));
		} catch (NoSuchAlgorithmException e) {
			logger.fatal(e.getMessage(), e);
			// The digest is null when MD5 is unavailable, and the log line then shows null.
			return null;
		}		
	}
	
    /*
     * Reads the whole stream and sets it as the content of this entity.
     */
	public void read(InputStream content) throws IOException {
		// Reads until end of stream and leaves the stream open; the caller closes it. An empty
		// stream gives zero-length content with checksum 0.
		int ch;

		ByteArrayOutputStream stream = new ByteArrayOutputStream();
		
		while ((ch = content.read()) != -1)
			stream.write(ch);
		
		setContent(stream.toByteArray());
	}
    
	public int pcGetEnhancementContractVersion()
	
	{
	
	return 2;
	
	}

	static Class classForName(String name)
	
	{

	try
	{
	return Class.forName(name);
	}
	catch (ClassNotFoundException ex)
	{
	// A missing class is rethrown as an error.
	throw new NoClassDefFoundError(ex.getMessage());
	}
	
	}


	/**
	* This method is for internal use only.
	* Resets the managed fields to their default values.
	**/
	protected void pcClearFields()

	{
	
	// Resets fields to their type defaults rather than to the field initializers: checksum becomes
	// null rather than -1, and secured becomes null rather than false. The unmanaged content field
	// is left as it is.
	pcsetBinaryDataId(null);
	pcsetBinaryDataType(0);
	pcsetChecksum(null);
	pcsetContentBlob(null);
	pcsetFileName(null);
	pcsetLastModifiedAt(null);
	pcsetLastModifiedByPrincipal(null);
	pcsetMimeType(null);
	pcsetRefCount(0);
	pcsetSecured(null);
	
	}

	

	/**
	* This method is for internal use only.
	* Creates a new instance of the class, returning it as a PersistenceCapable.
	* Supports embedded classes.
	**/
	public PersistenceCapable pcNewInstance(org.apache.openjpa.enhance.StateManager sm, Object oid, boolean clear)

	{
	
	BinaryData result = new BinaryData();
	if (clear)
	{
	result.pcClearFields();

	}
	result.pcStateManager = sm;
	// Sets the id from the object id; oid must be an IntId.
	result.pcCopyKeyFieldsFromObjectId(oid);
	return result;
	
	}
	
	/**
	* This method is for internal use only.
	* Creates a new instance of the class, returning it as a PersistenceCapable.
	* Supports embedded classes.
	**/
	public PersistenceCapable pcNewInstance(org.apache.openjpa.enhance.StateManager sm, boolean clear)

	{
	
	BinaryData result = new BinaryData();
	if (clear)
	{
	result.pcClearFields();

	}
	result.pcStateManager = sm;
	return result;
	
	}

	/**
	* This method is for internal use only.
	**/
	protected static int pcGetManagedFieldCount()

	{
	// Must equal the length of pcFieldNames.
	return 10;
	}


	static Class integerClass;
	static Class byteArrayClass;
	static Class stringClass;
	static Class dateClass;
	static Class userClass;
	static Class booleanClass;
	static Class binaryDataClass;
	private static int pcInheritedFieldCount = 0;

	/**
	 * These positions are the field indices used by every accessor, by pcReplaceField and
	 * pcProvideField, and by serialization; for example, refCount is 8 and secured is 9.
	 * pcFieldTypes, pcFieldFlags and the switch cases must keep the same order.
	 */
	private static String[] pcFieldNames = new String[]
	{"binaryDataId", "binaryDataType", "checksum", "contentBlob", "fileName", "lastModifiedAt", "lastModifiedByPrincipal", "mimeType", "refCount", "secured"};

	private static Class[] pcFieldTypes = new Class[]
	{
		integerClass != null ? integerClass : (integerClass = classForName("java.lang.Integer")), 
		int.class, 
		integerClass != null ? integerClass : (integerClass = classForName("java.lang.Integer")), 
		byteArrayClass != null ? byteArrayClass : (byteArrayClass = classForName("[B")), 
		stringClass != null ? stringClass : (stringClass = classForName("java.lang.String")), 
		dateClass != null ? dateClass : (dateClass = classForName("java.util.Date")), 
		userClass != null ? userClass : (userClass = classForName("net.talvomex.rssp.entity.dash.User")), 
		stringClass != null ? stringClass : (stringClass = classForName("java.lang.String")), 
		int.class, 
		booleanClass != null ? booleanClass : (booleanClass = classForName("java.lang.Boolean")) 
	
	};

	private static byte[] pcFieldFlags = new byte[]
	{26, 26, 26, 21, 26, 26, 26, 26, 26, 26};

	private static Class pcPCSuperclass = null;

	static
	
	{
	// Registration runs at class load and builds one instance with the no-argument constructor. It
	// relies on pcFieldNames and pcFieldTypes already being set, which holds because the static
	// fields above are initialized first.
	PCRegistry.register(
	binaryDataClass != null ? binaryDataClass : (binaryDataClass = classForName("net.talvomex.rssp.entity.BinaryData")),
	pcFieldNames, pcFieldTypes, pcFieldFlags, pcPCSuperclass,
	"BinaryData", new BinaryData());
	}


//////////////////////////
/// Transactional State ///
//////////////////////////

	protected transient StateManager pcStateManager;


	/**
	* This method is for internal use only.
	**/
	public void pcReplaceField(int fieldIndex)

	{
	int i = fieldIndex - pcInheritedFieldCount;
	if (i < 0)
	{
	throw new IllegalArgumentException();
	}
	switch (i)
	{
	case 0:
	{
	pcsetBinaryDataId((Integer) pcStateManager.replaceObjectField(this, fieldIndex));
	break;
	}
	case 1:
	{
	pcsetBinaryDataType(pcStateManager.replaceIntField(this, fieldIndex));
	break;
	}
	case 2:
	{
	pcsetChecksum((Integer) pcStateManager.replaceObjectField(this, fieldIndex));
	break;
	}
	case 3:
	{
	pcsetContentBlob((byte[]) pcStateManager.replaceObjectField(this, fieldIndex));
	break;
	}
	case 4:
	{
	pcsetFileName(pcStateManager.replaceStringField(this, fieldIndex));
	break;
	}
	case 5:
	{
	pcsetLastModifiedAt((Date) pcStateManager.replaceObjectField(this, fieldIndex));
	break;
	}
	case 6:
	{
	pcsetLastModifiedByPrincipal((User) pcStateManager.replaceObjectField(this, fieldIndex));
	break;
	}
	case 7:
	{
	pcsetMimeType(pcStateManager.replaceStringField(this, fieldIndex));
	break;
	}
	case 8:
	{
	pcsetRefCount(pcStateManager.replaceIntField(this, fieldIndex));
	break;
	}
	case 9:
	{
	pcsetSecured((Boolean) pcStateManager.replaceObjectField(this, fieldIndex));
	break;
	}
	default:
	{
	throw new IllegalArgumentException();
	}
	}
	
	}

	

	/**
	* This method is for internal use only.
	**/
	public void pcReplaceFields(int[] fields)

	{
	for (int i = 0; i < fields.length; i++)
	{
	pcReplaceField(fields[i]);
	}
	
	}

	

	/**
	* This method is for internal use only.
	**/
	public void pcProvideField(int fieldIndex)

	{
	int i = fieldIndex - pcInheritedFieldCount;
	if (i < 0)
	{
	throw new IllegalArgumentException();
	}
	switch (i)
	{
	case 0:
	{
	pcStateManager.providedObjectField(this, fieldIndex, pcgetBinaryDataId());
	break;
	}
	case 1:
	{
	pcStateManager.providedIntField(this, fieldIndex, pcgetBinaryDataType());
	break;
	}
	case 2:
	{
	pcStateManager.providedObjectField(this, fieldIndex, pcgetChecksum());
	break;
	}
	case 3:
	{
	pcStateManager.providedObjectField(this, fieldIndex, pcgetContentBlob());
	break;
	}
	case 4:
	{
	pcStateManager.providedStringField(this, fieldIndex, pcgetFileName());
	break;
	}
	case 5:
	{
	pcStateManager.providedObjectField(this, fieldIndex, pcgetLastModifiedAt());
	break;
	}
	case 6:
	{
	pcStateManager.providedObjectField(this, fieldIndex, pcgetLastModifiedByPrincipal());
	break;
	}
	case 7:
	{
	pcStateManager.providedStringField(this, fieldIndex, pcgetMimeType());
	break;
	}
	case 8:
	{
	pcStateManager.providedIntField(this, fieldIndex, pcgetRefCount());
	break;
	}
	case 9:
	{
	pcStateManager.providedObjectField(this, fieldIndex, pcgetSecured());
	break;
	}
	default:
	{
	throw new IllegalArgumentException();
	}
	}
	
	}

	

	/**
	* This method is for internal use only.
	**/
	public void pcProvideFields(int[] fields)

	{
	for (int i = 0; i < fields.length; i++)
	{
	pcProvideField(fields[i]);
	}
	
	}

	

	/**
	* This method is for internal use only.
	**/
	protected void pcCopyField(BinaryData other, int fieldIndex)

	{
	int i = fieldIndex - pcInheritedFieldCount;
	if (i < 0)
	{
	throw new IllegalArgumentException();
	}
	switch (i)
	{
	case 0:
	{
	pcsetBinaryDataId(other.pcgetBinaryDataId());
	break;
	}
	case 1:
	{
	pcsetBinaryDataType(other.pcgetBinaryDataType());
	break;
	}
	case 2:
	{
	pcsetChecksum(other.pcgetChecksum());
	break;
	}
	case 3:
	{
	pcsetContentBlob(other.pcgetContentBlob());
	break;
	}
	case 4:
	{
	pcsetFileName(other.pcgetFileName());
	break;
	}
	case 5:
	{
	pcsetLastModifiedAt(other.pcgetLastModifiedAt());
	break;
	}
	case 6:
	{
	pcsetLastModifiedByPrincipal(other.pcgetLastModifiedByPrincipal());
	break;
	}
	case 7:
	{
	pcsetMimeType(other.pcgetMimeType());
	break;
	}
	case 8:
	{
	pcsetRefCount(other.pcgetRefCount());
	break;
	}
	case 9:
	{
	pcsetSecured(other.pcgetSecured());
	break;
	}
	default:
	{
	throw new IllegalArgumentException();
	}
	}
	
	}

	

	/**
	* This method is for internal use only.
	**/
	public void pcCopyFields(Object pc, int[] fields)

	{
	BinaryData other = (BinaryData) pc;
	// Both instances must share the same state manager, and it must not be null.
	if (other.pcStateManager != pcStateManager)
	{
	throw new IllegalArgumentException();
	}
	if (pcStateManager == null)
	{
	throw new IllegalStateException();
	}
	for (int i = 0; i < fields.length; i++)
	{
	pcCopyField(other, fields[i]);
	}
	
	}

	

	/**
	* This method is for internal use only.
	**/
	public Object pcGetGenericContext()

	{
	if (pcStateManager == null)
	{
	return null;
	}
	return pcStateManager.getGenericContext();
	
	}

	

	/**
	* This method is for internal use only.
	**/
	public Object pcFetchObjectId()

	{
	if (pcStateManager == null)
	{
	return null;
	}
	return pcStateManager.fetchObjectId();
	
	}

	

	/**
	* This method is for internal use only.
	**/
	public boolean pcIsDeleted()

	{
	if (pcStateManager == null)
	{
	return false;
	}
	return pcStateManager.isDeleted();
	
	}

	

	/**
	* This method is for internal use only.
	**/
	public boolean pcIsDirty()

	{
	if (pcStateManager == null)
	{
	return false;
	}
	StateManager sm = pcStateManager;
	RedefinitionHelper.dirtyCheck(sm);
	return sm.isDirty();
	}

	

	/**
	* This method is for internal use only.
	**/
	public boolean pcIsNew()

	{
	if (pcStateManager == null)
	{
	return false;
	}
	return pcStateManager.isNew();
	
	}

	

	/**
	* This method is for internal use only.
	**/
	public boolean pcIsPersistent()

	{
	if (pcStateManager == null)
	{
	return false;
	}
	return pcStateManager.isPersistent();
	
	}

	

	/**
	* This method is for internal use only.
	**/
	public boolean pcIsTransactional()

	{
	if (pcStateManager == null)
	{
	return false;
	}
	return pcStateManager.isTransactional();
	
	}

	

	/**
	* This method is for internal use only.
	**/
	public boolean pcSerializing()

	{
	if (pcStateManager == null)
	{
	return false;
	}
	return pcStateManager.serializing();
	
	}

	

	/**
	* This method is for internal use only.
	**/
	public void pcDirty(String fieldName)

	{
	if (pcStateManager == null)
	{
	return;
	}
	pcStateManager.dirty(fieldName);
	
	}

	

	/**
	* This method is for internal use only.
	**/
	public StateManager pcGetStateManager()

	{
	return pcStateManager;
	
	}

	

	/**
	* This method is for internal use only.
	**/
	public Object pcGetVersion()

	{
	if (pcStateManager == null)
	{
	return null;
	}
	return pcStateManager.getVersion();
	
	}

	

	/**
	* This method is for internal use only.
	**/
	public synchronized void pcReplaceStateManager(StateManager sm) throws java.lang.SecurityException

	{
	// An existing state manager decides what replaces it.
	if (pcStateManager != null)
	{
	this.pcStateManager = this.pcStateManager.replaceStateManager(sm);
	}
	else
	{
	pcStateManager = sm;
	}
	
	}

	

	/**
	* This method is for internal use only.
	**/
	public void pcCopyKeyFieldsToObjectId(org.apache.openjpa.enhance.FieldSupplier fs, Object oid)

	{
	// Always throws; keys are copied only from an object id into this instance.
	throw new org.apache.openjpa.util.InternalException();
	}

	

	/**
	* This method is for internal use only.
	**/
	public void pcCopyKeyFieldsToObjectId(Object oid)

	{
	throw new org.apache.openjpa.util.InternalException();
	}

	

	/**
	* This method is for internal use only.
	**/
	public void pcCopyKeyFieldsFromObjectId(org.apache.openjpa.enhance.FieldConsumer fc, Object oid)

	{
	org.apache.openjpa.util.IntId o = (org.apache.openjpa.util.IntId) oid;
	// oid must be an IntId.
	fc.storeObjectField(0 + pcInheritedFieldCount, new Integer(o.getId()));
	}

	

	/**
	* This method is for internal use only.
	**/
	public void pcCopyKeyFieldsFromObjectId(Object oid)

	{
	org.apache.openjpa.util.IntId o = (org.apache.openjpa.util.IntId) oid;
	pcsetBinaryDataId(new Integer(o.getId()));
	}

	

	/**
	* This method is for internal use only.
	**/
	public Object pcNewObjectIdInstance(Object oid)

	{
	// The id passed here must be a String.
	return new org.apache.openjpa.util.IntId(binaryDataClass != null ? binaryDataClass : (binaryDataClass = classForName("net.talvomex.rssp.entity.BinaryData")), ((String) oid));
	}
	
	/**
	* This method is for internal use only.
	**/
	public Object pcNewObjectIdInstance()

	{
	return new org.apache.openjpa.util.IntId(binaryDataClass != null ? binaryDataClass : (binaryDataClass = classForName("net.talvomex.rssp.entity.BinaryData")), pcgetBinaryDataId());
	}


    /////////////////////////////////////
    /// Methods for Managed Fields ///
    /////////////////////////////////////

	protected Integer pcgetBinaryDataId()
	
	{
	return binaryDataId;
	}
	
	protected void pcsetBinaryDataId(Integer val)
	
	{
	binaryDataId = val;
	}

	
	
	protected int pcgetBinaryDataType()
	
	{
	return binaryDataType;
	}
	
	protected void pcsetBinaryDataType(int val)
	
	{
	binaryDataType = val;
	}

	
	
	protected Integer pcgetChecksum()
	
	{
	return checksum;
	}
	
	protected void pcsetChecksum(Integer val)
	
	{
	checksum = val;
	}

	
	
	protected byte[] pcgetContentBlob()
	
	{
	// The stored form is built lazily from content the first time it is read. It is encrypted only
	// if secured is true at that moment. Changing secured later does not re-encrypt it. setContent
	// clears the blob so that the next read rebuilds it.
	if (contentBlob == null) {
		byte[] _content = content;
		contentBlob = _content != null ? encrypt(_content) : null;
		return contentBlob;
	}
	else
		return contentBlob;
	} 
	
	protected void pcsetContentBlob(byte[] val)
	
	{
	contentBlob = val;
	}

	
	
	protected String pcgetFileName()
	
	{
	return fileName;
	}
	
	protected void pcsetFileName(String val)
	
	{
	fileName = val;
	}

	
	
	protected Date pcgetLastModifiedAt()
	
	{
	return lastModifiedAt;
	}
	
	protected void pcsetLastModifiedAt(Date val)
	
	{
	lastModifiedAt = val;
	}

	
	
	protected User pcgetLastModifiedByPrincipal()
	
	{
	return lastModifiedByPrincipal;
	}
	
	protected void pcsetLastModifiedByPrincipal(User val)
	
	{
	lastModifiedByPrincipal = val;
	}

	
	
	protected String pcgetMimeType()
	
	{
	return mimeType;
	}
	
	protected void pcsetMimeType(String val)
	
	{
	mimeType = val;
	}

	
	
	protected int pcgetRefCount()
	
	{
	return refCount;
	}
	
	protected void pcsetRefCount(int val)
	
	{
	refCount = val;
	}

	
	
	protected Boolean pcgetSecured()
	
	{
	return secured;
	}
	
	protected void pcsetSecured(Boolean val)
	
	{
	secured = val;
	}


/////////////////////////////
/// Detached State Methods ///
/////////////////////////////   

   private transient Object pcDetachedState;

   /**
    * This method is for internal use only.
    */
   public Boolean pcIsDetached()

   {
   if (pcStateManager != null)
   {
   return pcStateManager.isDetached() ? Boolean.TRUE : Boolean.FALSE;
   }
   if (pcGetDetachedState() == null || pcGetDetachedState() == PersistenceCapable.DESERIALIZED)
   {
   if (pcgetBinaryDataId() == null)
   {
   // With no state manager and no id, detachment cannot be decided and null is returned, because
   // pcisDetachedStateDefinitive always returns false.
   return pcisDetachedStateDefinitive() ? Boolean.FALSE : null;
   }
   return Boolean.TRUE;
   }
   return Boolean.TRUE;
   
   }
   
   /**
    * This method is for internal use only.
   **/
   private boolean pcisDetachedStateDefinitive()

   {
   
   return false;
   
   }
      
   /**
    * This method is for internal use only.
   **/
   public Object pcGetDetachedState()

   {
   return pcDetachedState;
   
   }

   /**
    * This method is for internal use only.
   **/
   public void pcSetDetachedState(Object state)

   {
   pcDetachedState = state;
   
   }


/////////////////////////////
/// Externalizable Methods ///
/////////////////////////////   
   
   /**
    * This method is for internal use only.
    */
   public void readExternal(java.io.ObjectInput in) throws java.io.IOException, java.lang.ClassNotFoundException

   {
   pcReadUnmanaged(in);
   pcSetDetachedState(in.readObject());
   pcReplaceStateManager((StateManager) in.readObject());
   pcsetBinaryDataId((java.lang.Integer) in.readObject());
   pcsetBinaryDataType(in.readInt());
   pcsetChecksum((java.lang.Integer) in.readObject());
   pcsetContentBlob((byte[]) in.readObject());
   if (pcStateManager != null)
   {
   // Index 3 and index 5 are the byte array field and the Date field; the state manager is told
   // after each one is read.
   pcStateManager.proxyDetachedDeserialized(3);
   }
   pcsetFileName((java.lang.String) in.readObject());
   pcsetLastModifiedAt((java.util.Date) in.readObject());
   if (pcStateManager != null)
   {
   pcStateManager.proxyDetachedDeserialized(5);
   }
   pcsetLastModifiedByPrincipal((net.talvomex.rssp.entity.dash.User) in.readObject());
   pcsetMimeType((java.lang.String) in.readObject());
   pcsetRefCount(in.readInt());
   pcsetSecured((java.lang.Boolean) in.readObject());
   
   }

   /**
    * This method is for internal use only.
    */
   protected void pcReadUnmanaged(java.io.ObjectInput in)
     throws java.io.IOException, java.lang.ClassNotFoundException
   
   {
   // content is the first object in the stream, ahead of the managed fields.
   content = (byte[]) in.readObject();
   
   }

   /**
    * This method is for internal use only.
    */
   public void writeExternal(java.io.ObjectOutput out) throws java.io.IOException
 
   {
   // The write order must match readExternal exactly: the plain content first, then detached state
   // and state manager, then managed fields in index order. The stored form is written through
   // pcgetContentBlob, which may encrypt it at this point.
   pcWriteUnmanaged(out);
   if (pcStateManager != null)
   {
   // When the state manager writes the detached form itself, the remaining fields are not written
   // here.
   if (pcStateManager.writeDetached(out))
   {
   return;
   }
   }
   else
   {
   out.writeObject(pcGetDetachedState());
   out.writeObject(null);
   }
   out.writeObject(pcgetBinaryDataId());
   out.writeInt(pcgetBinaryDataType());
   out.writeObject(pcgetChecksum());
   out.writeObject(pcgetContentBlob());
   out.writeObject(pcgetFileName());
   out.writeObject(pcgetLastModifiedAt());
   out.writeObject(pcgetLastModifiedByPrincipal());
   out.writeObject(pcgetMimeType());
   out.writeInt(pcgetRefCount());
   out.writeObject(pcgetSecured());
   
   }

   /**
    * This method is for internal use only.
    */
   protected void pcWriteUnmanaged(java.io.ObjectOutput out)
   	 throws java.io.IOException
   
   {
   out.writeObject(content);
   
   }

}
