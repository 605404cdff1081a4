package lib.comm.structure;

import java.io.Serializable;

/**
 * Service definition: its name and the classes of the objects it takes and gives back.
 */
public class VeSCommService implements Serializable {
	/**
	 * Serial
	 */
	private static final long serialVersionUID = 1L;

	/** Service name */
	public final String is_service;
	/** Class of the object sent to the service */
	public final Class<?> io_class_send;
	/** The object sent is mandatory */
	public final boolean ib_object_send_mandatory;
	/** Class of the object the service gives back */
	public final Class<?> io_class_receive;
	/** The object given back is mandatory */
	public final boolean ib_object_receive_mandatory;

	/**
	 * Constructor
	 * @param as_service service name
	 * @param ao_class_send class of the object sent
	 * @param ab_object_send_mandatory the object sent is mandatory
	 * @param ao_class_receive class of the object given back
	 * @param ab_object_receive_mandatory the object given back is mandatory
	 */
	public VeSCommService(String as_service, Class<?> ao_class_send, boolean ab_object_send_mandatory, Class<?> ao_class_receive, boolean ab_object_receive_mandatory) {
		this.is_service = as_service;
		this.io_class_send = ao_class_send;
		this.ib_object_send_mandatory = ab_object_send_mandatory;
		this.io_class_receive = ao_class_receive;
		this.ib_object_receive_mandatory = ab_object_receive_mandatory;
	}
}
