package lib.comm.structure;

import java.io.Serializable;

import lib.VeSUtil;

/**
 * Estrutura que permite o serviço executar em thread e retornar os dados decorrente dele mesmo
 */
public final class VeSCommServiceExecuted implements Serializable {
	/**
	 * Serial
	 */
	private static final long serialVersionUID = 7111302603727443249L;

	/** Endereço ou lista de endereços do destinatário */
	public final String[] is_address;
	
	/** Identificador da conexão de comuninação **/
	public final long connectionIdentifier;
	
	/** Serviço executado */
	public final VeSCommService io_service;

	/** Objeto decorrente da execução do serviço */
	public final Serializable io_executed;
	
	/** Exception decorrente da execução do serviço */
	public final Exception io_exception;
	
	/** Configuracao utilizada para execução do serviço */
	private transient ServiceConfiguration configuration;
	
	/**
	 * Construtor nulo
	 */
	private VeSCommServiceExecuted() {
		this(null);
	}
	
	/**
	 * Construtor 
	 * @param ao_service_executing - Serviço em execução
	 * @throws IllegalArgumentException - Dados inválidos
	 */
	public VeSCommServiceExecuted(VeSCommServiceExecuting ao_service_executing) throws IllegalArgumentException {
		// The object that was sent becomes the executed object. With no exception attached, it
		// must therefore also be of the service's receive class.
		this(ao_service_executing.is_address, ao_service_executing.getConnectionIdentifier(), ao_service_executing.io_service, ao_service_executing.io_executing, null);
	}
	
	/**
	 * Construtor 
	 * @param ao_service_executing - Serviço em execução
	 * @throws IllegalArgumentException - Dados inválidos
	 */
	public VeSCommServiceExecuted(VeSCommServiceExecuting ao_service_executing, Exception ao_exception) throws IllegalArgumentException {
		this(ao_service_executing.is_address, ao_service_executing.getConnectionIdentifier(), ao_service_executing.io_service, ao_service_executing.io_executing, ao_exception);
	}
	
	/**
	 * Construtor 
	 * @param ao_service_executed - Serviço executado
	 * @throws IllegalArgumentException - Exception obrigatória
	 */
	public VeSCommServiceExecuted(VeSCommServiceExecuted ao_service_executed, Exception ao_exception) throws IllegalArgumentException {
		// Copies another result and attaches an exception. The address and class checks run first,
		// and the exception is checked only after that.
		this(ao_service_executed.is_address, ao_service_executed.connectionIdentifier, ao_service_executed.io_service, ao_service_executed.io_executed, ao_exception);
		
		if (ao_exception == null) {
			throw(new IllegalArgumentException("Exception must be specified"));
		}
	}
	
	/**
	 * Construtor 
	 * @param ao_service_executing - Serviço em execução
	 * @throws IllegalArgumentException - Dados inválidos
	 */
	public VeSCommServiceExecuted(VeSCommServiceExecuting ao_service_executing, Serializable ao_executed) throws IllegalArgumentException {
		// The main constructor accepts a null result when the service does not require one. This
		// constructor then rejects it anyway.
		this(ao_service_executing.is_address, ao_service_executing.getConnectionIdentifier(), ao_service_executing.io_service, ao_executed, null);
		
		if (ao_executed == null) {
			throw(new IllegalArgumentException("Object with service executed must be specified"));
		}
	}
	
	/**
	 * Construtor 
	 * @param as_address Endereço ou lista de endereços do destino da execução do servico
	 * @param connectionIdentifier Identificador da conexão de comunicação
	 * @param ao_service - Serviço executado
	 * @param ao_executed - Objeto decorrente da execução do serviço
	 * @param ao_exception Sinaliza se houve uma exception na execução do servico
	 * @throws IllegalArgumentException - Dados inválidos
	 */
	public VeSCommServiceExecuted(String[] as_address, long connectionIdentifier, VeSCommService ao_service, Serializable ao_executed, Exception ao_exception) throws IllegalArgumentException {
		// At least one address must remain after ArrayNullRemove, e.g. {null, "a"} is accepted and
		// {null} is rejected.
		if ((as_address == null) || (VeSUtil.ArrayNullRemove(as_address).length <= 0)) {
			throw(new IllegalArgumentException("O endereço de destino do resultado do serviço executado deve ser especificado"));
		} else {
			// With no exception, a result that is present or required must have exactly the class
			// io_class_receive, because getClass rejects subclasses. With an exception, any result
			// or none is accepted.
			if (((ao_exception == null) && ((ao_executed != null) || (ao_service.ib_object_receive_mandatory))) &&
				((ao_executed == null) || (ao_executed.getClass() != ao_service.io_class_receive))) {
				throw(new IllegalArgumentException("Objeto retornado pelo serviço executado não condiz com o especificado no serviço"));
			}
			
			// The address array is stored as given, so later changes by the caller show through
			// here.
			this.is_address = as_address;
			this.io_service = ao_service;
			this.io_executed = ao_executed;
			this.io_exception = ao_exception;
			this.connectionIdentifier = connectionIdentifier;
		}
	}
	
	@Override
    public final String toString() {
	    return (this.getClass().getName() + "\n" + 
	    		"Service: " + io_service.is_service + "\n" + 
	    		"Address: " + ((is_address == null)?"":VeSUtil.ArrayToString(is_address, ", ")) + "\n" + 
	    		"Object: " + ((io_executed == null)?(io_executed + ""):(io_executed.toString())) + "\n" + 
	    		"Exception: " + ((io_exception == null)?(io_exception + ""):(io_exception.toString() + "(" + io_exception.getMessage() + ")")));
    }

	/**
	 * configuration is transient. It is lost on serialization and is null after deserialization
	 * until it is set again.
	 */
	public void setConfiguration(ServiceConfiguration configuration) {
		this.configuration = configuration;
	}

	public ServiceConfiguration getConfiguration() {
		return configuration;
	}
	
}
