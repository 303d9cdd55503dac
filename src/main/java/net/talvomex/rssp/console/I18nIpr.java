package net.talvomex.rssp.console;

import com.ibm.icu.util.ULocale;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import net.talvomex.rssp.config.ConfigBundleException;
import net.talvomex.rssp.console.grouping.SiteMemento;
import net.talvomex.rssp.entity.DCAIPRMetadata;
import net.talvomex.util.XmlUtil;

import org.jdom.Attribute;
import org.jdom.DataConversionException;
import org.jdom.Document;
import org.jdom.Element;

public class I18nIpr {
    public static final String IPR_PRECEDENCE = "iss.rssp.console.ipr.";
    public static final String IPR_UNKNOWN_ENUM = "iss.rssp.console.ipr.enum.unknown";
    private static I18nIpr ipr_instance;
    private I18n i18n_instance;

    /**
     * Windows-style backslash separators are used. These paths are appended to the site cml root
     * below.
     */
    private static final String IPR_METADATA_XML_DIR =
        "cml" + "\\SiteProtector\\dca\\xml";
    private static final String IPR_METADATA_XML =
        IPR_METADATA_XML_DIR + "\\ipr_classification.xml";
    private static final String IPR_LOCALES_XML =
        IPR_METADATA_XML_DIR + "\\ipr_classification_locales.xml";
    private static final String IPR_TRANSLATION_PREFIX =
        "ipr_classification_translation_";
    
    private DCAIPRMetadata iprMetadata = null;
    private Document IPRTranslationDoc = null;
    private Element IPRGeoElement = null;
    String cachedCmlRepoDir = null;
    WindowContext cachedContext = null;
        
    /**
     * Protected constructor; loads the IPR metadata when a window context is given
     * @throws ConfigBundleException 
     * @throws IOException 
     * 
     */
    
    protected I18nIpr(WindowContext windowContext)
        throws ConfigBundleException, IOException {
        // Create the instance of the i18n class for the console lookup
        i18n_instance = I18n.getInstance();
        if(windowContext != null) {
            loadIPRMetadata( windowContext );
        }
    }
 
	/**
     * Loads the IPR metadata of the current site of the given window context
     * @param windowContext
	 * @throws IOException
     */
    public void loadIPRMetadata( WindowContext windowContext ) throws IOException {

    	// An unchanged cml directory of the current site is skipped in loadSiteIPRMetadata().
        cachedContext = windowContext;

        SiteMemento site = windowContext.getActiveTabContext()
            .getCurrentSite();
        SiteProtectorRepository SPRepo = windowContext
            .getAppBusinessModel()
            .getSite( site )
            .getSiteProtectorRepository();
        
		loadSiteIPRMetadata( SPRepo.getCmlRepositoryDir() );
    }

    /**
     * @param siteCmlDir - the site's root cml directory.
     */
    public synchronized void loadSiteIPRMetadata( String siteCmlDir ) throws IOException {
    	
        // The first non-empty directory is always loaded. Later, a null or unchanged directory
        // keeps the currently loaded metadata.
        if (cachedCmlRepoDir == null) {
        	if(siteCmlDir == null || siteCmlDir.isEmpty()) {
        		return; // Nothing to do.  Leave existing maps intact. 
        	}
        	cachedCmlRepoDir = siteCmlDir;
        } else {
        	if (siteCmlDir == null || cachedCmlRepoDir.equals(siteCmlDir)) {
        		return;
        	} else {
        		cachedCmlRepoDir = siteCmlDir;
        	}
        }
        ULocale locale = ULocale.getDefault();
        
        File 
            IPRLocales = 
                new File( cachedCmlRepoDir + "\\" + IPR_LOCALES_XML );
        // Opened before the try block, so a missing locales file throws FileNotFoundException out
        // of this method. The cached directory is cleared first, so a later call with the same
        // directory loads again.
        InputStream	
        	locales_fis = null;
        try {
        	locales_fis = new BufferedInputStream( new FileInputStream( IPRLocales ) );
        } catch ( IOException e ) {
        	cachedCmlRepoDir = null;
        	throw e;
        }
        InputStream	
        	translation_fis = null;
        try {
            String iprClassificationFile = cachedCmlRepoDir + "\\" + IPR_METADATA_XML;
            iprMetadata = new DCAIPRMetadata();
            iprMetadata.loadIPRMetadata(iprClassificationFile);
            Document IPRLocalesDoc = 
            	XmlUtil.parse( locales_fis );
            if ( IPRLocalesDoc != null ) {
            	Element root = IPRLocalesDoc.getRootElement();
            	if ( root != null ) {
                	String translation_to_use = null;
            		if ( root.getContentSize() > 0 ) {
                    	List<Element> elementList = root.getContent();
                    	Element elem = null;
                    	for ( int i = 0; i < elementList.size(); i ++ ) {
                    		if ( elementList.get( i ) instanceof Element ) {
                    			elem = elementList.get( i );
                    			// An element without a language_id attribute throws
                    			// NullPointerException here. That is caught by the outer handler
                    			// and shown as an error.
                    			String lang_id =
                    				elem.getAttribute( "language_id" ).getValue();
                    			ULocale elementLocale;
                    			// Script tags are mapped to country locales so they can be
                    			// matched. For example, zh_Hans becomes zh_CN and zh_Hant becomes
                    			// zh_TW.
                    			if(lang_id.compareToIgnoreCase( "zh_Hans") == 0) {
                    				elementLocale = new ULocale("zh_CN");
                    			} else if(lang_id.compareToIgnoreCase("zh_Hant") == 0) {
                    				elementLocale = new ULocale("zh_TW");
                    			} else {
                        			elementLocale = new ULocale(lang_id);
                    			}
								// The first file with the same language is picked as a fallback.
								// When the default locale has no country, each later match
								// replaces it. An exact match on the full locale wins and stops
								// the search.
								if ( locale.getLanguage().equalsIgnoreCase(
										 elementLocale.getLanguage() ) ) {
									if ( translation_to_use == null
										   || translation_to_use.isEmpty()
										   || locale.getCountry() == null
										   || locale.getCountry().isEmpty() ) {
										translation_to_use = lang_id;
									}
									if ( locale.toString().equalsIgnoreCase(
											 elementLocale.toString() ) ) {
										translation_to_use = lang_id;
										break;
									}
								}
                    		}
                    	}
            		}
                	if ( translation_to_use != null && !translation_to_use.isEmpty() ) {
                		try {
                			File
					    		IPRTranslation =
					    			new File( cachedCmlRepoDir + "\\" + IPR_METADATA_XML_DIR + "\\"
					    					+ IPR_TRANSLATION_PREFIX + translation_to_use + ".xml" );
							translation_fis = 
								new BufferedInputStream( new FileInputStream( IPRTranslation ) );
							IPRTranslationDoc =
								XmlUtil.parse( translation_fis );
                		} catch (Exception e) {
                			IPRTranslationDoc = null;
                		} finally {
                			if (translation_fis != null) {
                				translation_fis.close();
                			}
                		}
                	} else {
                		IPRTranslationDoc = null;
                	}
                	_loadIPRGeoEnums();          	
            	}        	
            }
        } catch ( Exception e ) {
        	// Errors are reported through the cached window context, or thrown to the caller on the
        	// getInstance(String) path, which has none.
        	if ( cachedContext == null ) {
        		throw new IOException( e );
        	}
        	cachedContext.getActiveTabContext().showError( e);
        } finally {
            if ( locales_fis != null ) {
            	locales_fis.close();
            }
        }
            
    }
    
   /**
    * Must be run after the IPRTranslationDoc instance variable is created
    * otherwise all enum category names will be default text.
    * @throws DataConversionException 
    */
    private void _loadIPRGeoEnums() throws DataConversionException {
    	Element categories = _getIPRCategories();

    	if ( categories != null ) {
    		List<Element> elemList = categories.getContent();
    		Element e = null;

        	for ( int i = 0; i < elemList.size(); i ++ ) {
        		if ( elemList.get( i ) instanceof Element ) {
        			e = elemList.get( i );
        			Attribute
        				id_attrib = e.getAttribute( "id" ),
        				type_attrib = e.getAttribute( "type" );
					// A category with id 1001 but no type attribute throws NullPointerException.
					// The id lookup also throws DataConversionException if the id is not numeric.
					if ( id_attrib != null
						   && id_attrib.getIntValue() == 1001
						   && type_attrib.getValue().equalsIgnoreCase("enum") ) {
						IPRGeoElement = e;
						return;
					}
        		}
        	}            
    	}
    	IPRGeoElement = null;
    }
	/**
	 * getInstance - Factory method for instantiating an instance of the I18nIpr class, and 
	 *        initializes the instance to read IPR related XML files to facilitate translation.
	 * @param windowContext
	 * @return single instance
	 * @throws ConfigBundleException 
	 * @throws IOException 
	 */
	public static I18nIpr getInstance( 
			WindowContext windowContext) throws ConfigBundleException, IOException {
		// Only the first call's argument builds the instance. Later calls reload only when the
		// cml directory of the context's current site differs from the cached one.
		if (ipr_instance == null) {
			ipr_instance = new I18nIpr( windowContext );
		} else if(windowContext != null) {
			ipr_instance.loadIPRMetadata( windowContext );
		}
		return ipr_instance;
	}

	/**
	 * getInstance - Factory method for instantiating an instance of the I18nIpr class.
	 *        The instance, new or existing, loads the metadata of the given site cml
	 *        directory.
	 * @param siteCmlDir - The site's cml root directory from SiteProtectorRepository
	 * @return single instance
	 * @throws ConfigBundleException 
	 * @throws IOException 
	 */
	public static I18nIpr getInstance(String siteCmlDir) throws ConfigBundleException, IOException {
		if ( ipr_instance == null ) {
			ipr_instance = new I18nIpr( null );
		}
		if (siteCmlDir != null) {
			ipr_instance.loadSiteIPRMetadata( siteCmlDir );
		}
		return ipr_instance;
	}

	/**
	 * Forces the next load call to reread the XML files even for the same directory.
	 */
	public synchronized void clearCachedReadXMLFiles() {
		cachedCmlRepoDir =  null;
		cachedContext = null;
	}
	
    /*
     * Translates IPR score category names ("SourceIPReputationScore<id>", "TargetIPReputationScore<id>",
     * "SourceReputationScore<id>", "TargetReputationScore<id>") into i18n text. The <id> is matched against the
     * id attribute of the categories; the display name comes from the translation file through the optional
     * translation_id attribute, otherwise from the default attribute. The search stops at the GEO enum
     * category (id 1001). Other names are returned unchanged.
     *
     * @param catName
     *            string of DCA category
     * @return i18n string of catName
     */
    public String getI18nIprCategory( String catName ) {
        String i18nName = catName;
        String prefix = catName;
        
        if ( prefix.startsWith( "SourceIPReputationScore" ) ) {
        	prefix = "SourceIPReputationScore";
        } else if ( prefix.startsWith( "TargetIPReputationScore" ) ) {
          	prefix = "TargetIPReputationScore";
        } else if ( prefix.startsWith( "SourceReputationScore" ) ) {
        	prefix = "SourceReputationScore";
        } else if ( prefix.startsWith( "TargetReputationScore" ) ) {
        	prefix = "TargetReputationScore";
        } else {
        	return catName;
        }
        // A bare prefix without an id, such as "SourceIPReputationScore", is returned unchanged. A
        // non-numeric suffix throws NumberFormatException.
        if ( prefix.length() < catName.length() ) {
            String number = catName.substring( prefix.length() );
            i18nName = number;
            int catID = Integer.parseInt( number );
            
            Element categories = _getIPRCategories();
            
            if ( categories != null ) {
            	List<Element> elementList = categories.getContent();
            	Element e = null;

            	for ( int i = 0; i < elementList.size(); i ++ ) {
            		if ( elementList.get(  i ) instanceof Element ) {
            			e = elementList.get( i );
            			Attribute id_attrib = e.getAttribute( "id" );
            			try {
							if ( id_attrib != null ) {
								int e_id = id_attrib.getIntValue();
								if ( e_id == catID )
								{
		                           if ( IPRTranslationDoc != null ) {
		                        	   Attribute translation_attrib =
                            	   				e.getAttribute( "translation_id" );
		                        	   int translation_id =
		                        		   (translation_attrib != null ? translation_attrib.getIntValue() : 0 );
		                        	   
		                        	   i18nName = _getI18nIprTranslation( translation_id );
		                           }
		                           else {
		                        	   i18nName = null;
		                           }
		                           if ( i18nName == null ) {
		                        	   Attribute default_attrib = e.getAttribute( "default" );
		                               i18nName = (default_attrib != null ? default_attrib.getValue() : null );
		                           }
		                           break;
								} else if( e_id == 1001) {
									break;
								}
							}
						} catch ( DataConversionException exception ) {
							
						}
            		}
            	}
            }
            // Example: "SourceIPReputationScore" becomes key
            // "iss.rssp.console.ipr.SourceIPReputationUnknown". The text shown is that value
            // followed by the id or the resolved name in brackets. A name that resolves to null
            // shows as "(null)".
            prefix = prefix.replaceAll( "Score", "Unknown" );
            String resourceName = IPR_PRECEDENCE + prefix;
            i18nName = i18n_instance.getI18n( resourceName ) + " (" + i18nName + ")";
        }
        return i18nName;
    }

	private synchronized Element _getIPRCategories() {
		if ( iprMetadata == null )
			return null;
		return iprMetadata.getIPRCategories();
    }
    
    /**
     * Callers must check that IPRTranslationDoc is not null before calling. A translation_id of 0,
     * meaning the attribute is absent, still searches for an element with id 0.
     */
    private synchronized String _getI18nIprTranslation( int translation_id ) {
		String i18nName = null;
		Element root =IPRTranslationDoc.getRootElement();
		if ( root != null ) {
			List<Element> elemList = root.getContent();
			Element e = null;

			for ( int i = 0; i < elemList.size(); i ++ ) {
				if ( elemList.get( i ) instanceof Element ) {
					e = elemList.get( i );
					Attribute id_attrib = e.getAttribute( "id" );
					try {
						if ( id_attrib != null
							   && id_attrib.getIntValue() == translation_id ) {
							Attribute name_attrib = e.getAttribute( "display_name" );
							i18nName = (name_attrib != null ? name_attrib.getValue() : null );
							break;
						}
					} catch ( DataConversionException exception ) {
					}
				}
			}
		}
		return i18nName;
	}

    /*
     * Looks up the i18n text of an IPR geo classification name.
     */
    public String getI18nIprGeo( String catName ) {
    	String i18nName = catName;
    	String resourceName = IPR_PRECEDENCE + catName;

    	i18nName = i18n_instance.getI18n( resourceName );

    	return i18nName;
    }
    
    /**
     * The array holds the id of each enum element in order; the text between the elements, such
     * as line breaks, adds none. IPRGeoElement must be loaded first, or this throws
     * NullPointerException.
     */
    public int[] getIprEnumIdList() {
		List<Element> elemList = IPRGeoElement.getChildren();
		int enumIdsCount = elemList.size();
		int[] eIds = new int[enumIdsCount ];
		Element e = null;
		
		for ( int i = 0; i < elemList.size(); i ++ ) {
			if ( elemList.get( i ) instanceof Element ) {
				e = elemList.get( i );
				Attribute id_attrib = e.getAttribute( "id" );
				try {
					eIds[i] = id_attrib.getIntValue();
				} catch (DataConversionException e1) {
				}
			}
		}
    	return eIds;
    }
    
    /**
     * Returns the translated name of a geo enum entry, falling back to its default
     * text, or an "unknown" text when the id is not found
     */
    public String getI18nIprEnum( int eid ) {
    	return getI18nIprEnum( Integer.toString( eid ) );
    }
    
    public String getI18nIprEnum( String eid ) {
    	
    	if( IPRGeoElement == null )
    		return null;
    		
    	if ( eid == null || ( eid == null || eid.isEmpty() ) )
    		return null;
    	
    	// A non-numeric id throws NumberFormatException. An id of 0 is treated as having no value.
    	int enumID = Integer.parseInt( eid );
    	
    	if ( enumID == 0 )
    		return null;
    	
    	String i18nName = null;
    	
    	// This fallback is returned only when no enum entry has a matching id. A matching entry
    	// with neither a translation nor a default returns null.
    	i18nName = i18n_instance.getI18n( IPR_UNKNOWN_ENUM ) + " (" + eid + ")";

		List<Element> elemList = IPRGeoElement.getContent();
		Element e = null;

		for ( int i = 0; i < elemList.size(); i ++ ) {
			if ( elemList.get( i ) instanceof Element ) {
				e = elemList.get( i );
				Attribute id_attrib = e.getAttribute( "id" );
				try {
					if ( id_attrib != null
							   && id_attrib.getIntValue() == enumID ) {
						String countryName = null;
						 if ( IPRTranslationDoc != null ) {
	                       Attribute translation_attrib =
          	   				e.getAttribute( "translation_id" );
	                       int translation_id =
	                    	   (translation_attrib != null ? translation_attrib.getIntValue() : 0 );
	                       countryName = _getI18nIprTranslation( translation_id );
	                    }
	                    else {
	                 	   countryName = null;
	                    }
	                    if ( countryName == null ) {
	                 	   Attribute default_attrib = e.getAttribute( "default" );
	                 	   countryName = (default_attrib != null ? default_attrib.getValue() : null );
	                    }
						return countryName;
					}
				} catch ( DataConversionException exception ) {

				}
			}
		}

    	return i18nName;
    }
}
