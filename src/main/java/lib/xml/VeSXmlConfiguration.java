package lib.xml;

import java.io.Serializable;
import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.sql.SQLException;
import java.util.List;

import lib.type.VBITypes;

/**
 * Configuration whose public fields are read from XML: each child element of the element named after
 * the concrete class sets the field of the same name.
 */
public class VeSXmlConfiguration implements Serializable {
	/**
	 * Serial
	 */
	private static final long serialVersionUID = 1L;

	/** Seed document, built from the class's SS_XML_SEMENTE on first use */
	private transient VeSXmlDocument io_document;

	/**
	 * Leaves the fields untouched.
	 */
	public VeSXmlConfiguration() {
	}

	/**
	 * @param ab_create true to give the fields the values of the class's seed SS_XML_SEMENTE
	 * @throws VBIXmlException the seed does not fit the fields
	 */
	public VeSXmlConfiguration(boolean ab_create) throws VBIXmlException {
		if (ab_create) {
			FieldsSet(this, XmlDocumentGet().ElementGet(getClass().getSimpleName()));
		}
	}

	/**
	 * @param as_xml XML whose root is named after the concrete class
	 * @throws VBIXmlException the XML does not parse or does not fit the fields
	 */
	public VeSXmlConfiguration(String as_xml) throws VBIXmlException {
		FieldsSet(this, new VeSXmlDocument(as_xml).ElementGet(getClass().getSimpleName()));
	}

	/**
	 * @return this configuration's seed document
	 */
	public final VeSXmlDocument XmlDocumentGet() {
		if (io_document == null) {
			try {
				io_document = new VeSXmlDocument((String)getClass().getField("SS_XML_SEMENTE").get(null));
			} catch (ReflectiveOperationException | VBIXmlException ex) {
				throw new IllegalStateException(ex);
			}
		}
		return io_document;
	}

	/**
	 * Sets the public fields of an object from the child elements of the same name. A type known to
	 * {@link VBITypes#PRIMITIVE_OBJECTS} is read from the text; an array of another class gets one entry,
	 * built with its (Integer position) constructor, for each child element.
	 * @param ao_object object to fill
	 * @param ao_element element read, or null to leave the object as it is
	 * @throws VBIXmlException a value does not fit its field
	 */
	private void FieldsSet(Object ao_object, VeSXmlDocument ao_element) throws VBIXmlException {
		if (ao_element == null) {
			return;
		}
		try {
			for (VeSXmlDocument lo_child : ao_element.ElementsGet()) {
				Field lo_field;
				try {
					lo_field = ao_object.getClass().getField(lo_child.NameGet());
				} catch (NoSuchFieldException ex) {
					continue;
				}
				Class<?> lo_type = VBITypes.PRIMITIVE_OBJECTS.get(lo_field.getType().getCanonicalName());
				if (lo_type != null) {
					VBITypes lo_value = (VBITypes)lo_type.getDeclaredConstructor().newInstance();
					lo_value.ValueSet(lo_child.TextGet(), null);
					lo_field.set(ao_object, lo_value.ValueGet());
				} else if (lo_field.getType().isArray()) {
					Class<?> lo_class = lo_field.getType().getComponentType();
					List<VeSXmlDocument> lo_entries = lo_child.ElementsGet();
					Object lo_array = Array.newInstance(lo_class, lo_entries.size());
					lo_field.set(ao_object, lo_array);
					for (int ln_1 = 0; ln_1 < lo_entries.size(); ln_1++) {
						Object lo_entry = (lo_class.isMemberClass() && !Modifier.isStatic(lo_class.getModifiers()))
								? lo_class.getConstructor(lo_class.getEnclosingClass(), Integer.class).newInstance(this, ln_1)
								: lo_class.getConstructor(Integer.class).newInstance(ln_1);
						FieldsSet(lo_entry, lo_entries.get(ln_1));
						Array.set(lo_array, ln_1, lo_entry);
					}
				}
			}
		} catch (ReflectiveOperationException | SQLException ex) {
			throw new VBIXmlException(ex);
		}
	}
}
