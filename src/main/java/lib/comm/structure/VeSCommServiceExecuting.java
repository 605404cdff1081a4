package lib.comm.structure;

import java.io.Serializable;
import java.time.Instant;

import lib.VeSUtil;

/**
 * Estrutura que permite o servico executar em thread e retornar os dados decorrente dele mesmo
 */
public class VeSCommServiceExecuting implements Cloneable, Serializable {
	/**
     * Serial
     */
    private static final long serialVersionUID = 2385852881737345599L;

	/** Endereço ou lista de endereços do destinatário */
	public final String[] is_address;
	
	/** Serviço executando */
	public final VeSCommService io_service;
	
	/** Objeto a ser executado pelo serviço */
	public Serializable io_executing;
	
	/**
	 * Set once at construction. A clone keeps the same instant.
	 */
	private final Instant created;
	
	/**
	 * The deadline is taken as this percentage of the requested delay.
	 */
	private final int maxDelayTimeoutPercent = 90;
	
	/** Identificador da conexão de comuninação **/
	private long connectionIdentifier;
	
	/** Instante limite do atraso para a execução **/
	private transient Instant delayTimestampTimeout = null;
	
	/** Tempo de atraso para a execução **/
	private transient int delayTimeout;
	
	/**
	 * Construtor nulo
	 */
	private VeSCommServiceExecuting() {
		this((Object)null, null, null);
	}

	/**
	 * Construtor 
	 * @param ao_service - Serviço a ser executado
	 * @param ao_executing - Objeto a ser enviado ao serviço
	 * @throws IllegalArgumentException - Dados inválidos
	 */
	public VeSCommServiceExecuting(VeSCommService ao_service, Serializable ao_executing) throws IllegalArgumentException {
		// No address is given, so is_address stays null.
		this((Object)null, ao_service, ao_executing);
	}
	
	/**
	 * Construtor 
	 * @param as_address Endereço de destino
	 * @param ao_service - Serviço a ser executado
	 * @param ao_executing - Objeto a ser enviado ao serviço
	 * @throws IllegalArgumentException - Dados inválidos
	 */
	public VeSCommServiceExecuting(String as_address, VeSCommService ao_service, Serializable ao_executing) throws IllegalArgumentException {
		this(new String[] { as_address }, ao_service, ao_executing);
	}
	
	/**
	 * Construtor com tempo de atraso
	 * @param as_address Endereço de destino
	 * @param ao_service - Serviço a ser executado
	 * @param ao_executing - Objeto a ser enviado ao serviço
	 * @param delayTimeout - Tempo de atraso para a execução
	 * @throws IllegalArgumentException - Dados inválidos
	 */
	public VeSCommServiceExecuting(String as_address, VeSCommService ao_service, Serializable ao_executing, int delayTimeout) throws IllegalArgumentException {
		this(new String[] { as_address }, ao_service, ao_executing);
		// Set after the base constructor has validated the service and the object. A delay of zero
		// or less leaves no deadline.
		this.delayTimeout = delayTimeout;
		this.configureDelayTimestampTimeout(delayTimeout);
	}
	
	/**
	 * Construtor 
	 * @param as_address Endereço ou lista de endereços do destinatário
	 * @param ao_service - Serviço a ser executado
	 * @param ao_executing - Objeto a ser enviado ao serviço
	 * @throws IllegalArgumentException - Dados inválidos
	 */
	public VeSCommServiceExecuting(String[] as_address, VeSCommService ao_service, Serializable ao_executing) throws IllegalArgumentException {
		// The Object cast selects the private constructor instead of this one. The address checks
		// run only after the service checks. A null array, or any null entry (the length changes
		// after ArrayNullRemove), is rejected.
		this((Object)as_address, ao_service, ao_executing);
		
		if ((as_address == null) || ((as_address.length != VeSUtil.ArrayNullRemove(as_address).length))) {
			throw(new IllegalArgumentException("Destine address when specified can\'t be null"));
		}
	}
	
	/**
	 * Construtor com tempo de atraso
	 * @param as_address Endereço ou lista de endereços do destinatário
	 * @param ao_service - Serviço a ser executado
	 * @param ao_executing - Objeto a ser enviado ao serviço
	 * @param delayTimeout - Tempo de atraso para a execução
	 * @throws IllegalArgumentException - Dados inválidos
	 */
	public VeSCommServiceExecuting(String[] as_address, VeSCommService ao_service, Serializable ao_executing, int delayTimeout) throws IllegalArgumentException {
		this(as_address, ao_service, ao_executing);
		this.delayTimeout = delayTimeout;
		this.configureDelayTimestampTimeout(delayTimeout);
	}
	
	/**
	 * Construtor privado 
	 * @param as_address Lista de endereços do destino da execução do servico
	 * @param ao_service - Serviço a ser executado
	 * @param ao_executing - Objeto a ser enviado ao serviço
	 * @throws IllegalArgumentException - Dados inválidos
	 */
	private VeSCommServiceExecuting(Object as_address, VeSCommService ao_service, Serializable ao_executing) throws IllegalArgumentException {
		// A service is mandatory. A null object is allowed only when sending an object is not
		// mandatory. A non-null object must have exactly the class io_class_send, so subclasses
		// are rejected.
		if (ao_service != null) {
			if (((ao_executing == null) && (!ao_service.ib_object_send_mandatory)) ||
				((ao_executing != null) && (ao_executing.getClass() == ao_service.io_class_send))) {
				// Callers pass only null or a String[], so this cast cannot fail.
				this.is_address = (String[])as_address;
				this.io_service = ao_service;
				this.io_executing = ao_executing;
				this.created = Instant.now();
			} else {
				throw new IllegalArgumentException("Object to be used on service execution is not the same specified on service definition");
			}
		} else {
			throw new IllegalArgumentException("The service to be executed must be specified");
		}
	}
	
	/**
	 * Set delayTimestampTimeout with 90% from delay timeout
	 * @param delayTimeout Tempo de atraso em segundos
	 */
	private void configureDelayTimestampTimeout(int delayTimeout) {
		if (delayTimeout > 0) {
			// delayTimeout is in seconds. The long arithmetic keeps the product from overflowing
			// int. Example: 10 s gives 10000 * 90 / 100 = 9000 ms from now, and 1 s gives 900 ms.
			delayTimestampTimeout = Instant.now().plusMillis(delayTimeout * 1000L * maxDelayTimeoutPercent / 100L);
		}
	}

	@Override
	public String toString() {
		return (this.getClass().getName() + "\n" + 
			"Service: " + io_service.is_service + "\n" + 
			"Address: " + ((is_address == null)?(is_address + ""):(VeSUtil.ArrayToString(is_address, ", "))) + "\n" + 
			"Object: " + ((io_executing == null)?(io_executing + ""):(io_executing)));
	}
	
	public Instant getCreated() {
		return created;
	}
	
	public int getDelayTimeout() {
		return delayTimeout;
	}
	
	public int getMaxDelayTimeoutPercent() {
		return maxDelayTimeoutPercent;
	}
	
	/**
	 * Null when no positive delay was given, and also after deserialization, because the field is
	 * transient.
	 */
	public Instant getDelayTimestampTimeout() {
		return delayTimestampTimeout;
	}
	
	public long getConnectionIdentifier() {
		// Stays 0 until it is set. VeSCommServiceExecuted copies it when it is built, so it must
		// be set before the result is created.
		return connectionIdentifier;
	}
	
	public void setConnectionIdentifier(long connectionIdentifier) {
		this.connectionIdentifier = connectionIdentifier;
	}
	
	/**
	 * Shallow copy: the clone shares the address array, the service and the object to execute, and
	 * keeps the transient delay fields.
	 */
	@Override
	public final VeSCommServiceExecuting clone() throws CloneNotSupportedException {
		return((VeSCommServiceExecuting)super.clone());
	}

}
