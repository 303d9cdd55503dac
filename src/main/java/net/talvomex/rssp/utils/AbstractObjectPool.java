package net.talvomex.rssp.utils;

import java.util.Enumeration;
import java.util.Hashtable;

public abstract class AbstractObjectPool  implements ObjectPool {

	private long expirationTime;

	//Os valores são instâncias de Long com o instante da última utilização
	private Hashtable locked, unlocked;
	
	/**
	 * Construtor de um pool de objectos.
	 */
	public AbstractObjectPool() {  

		expirationTime = 1800000; //Trinta minutos que correspondem a 1800000 milisegundos

		locked = new Hashtable();
		unlocked = new Hashtable();
	}

	/**
	 * Metodo que indica o novo objecto a criar.
	 */
	public abstract Object create();

	/**
	 * Metodo que verifica se o objecto é valido.
	 * @param o - Um objecto.
	 */
	public abstract boolean validate(Object o);

	/**
	 * Metodo que elimina um objecto do pool.
	 * @param o - Um objecto.
	 */
	public abstract void expire(Object o);

	/**
	 * Metodo que tenta vir a obter o objecto do pool de objectos.
	 */
	public synchronized Object checkOut() {
		long now = System.currentTimeMillis();
		//Se existem objectos que serão útilizados
		if(unlocked.size() > 0) {
			// Removing from the Hashtable while walking its key Enumeration is tolerated, but a
			// removed key that was not yet reached is skipped rather than causing an error.
			for(Enumeration e = unlocked.keys(); e.hasMoreElements();) {
				Object o = e.nextElement();
				// An idle entry older than expirationTime is expired rather than reused, e.g. an
				// object checked in 31 minutes ago with the default 1800000 ms is discarded.
				if((now - ((Long)unlocked.get(o)).longValue()) > expirationTime) {
					unlocked.remove(o);
					expire(o);
					o = null;
				}
				else {
					if(validate(o)) {
						unlocked.remove(o);
						locked.put(o, Long.valueOf(now));
						return(o); //Retorna o objecto obtido
					}else {
						// An entry that fails validate is dropped from the pool and handed to
						// expire, so it is never reused.
						unlocked.remove(o);
						expire(o);
						o = null;
					}
				}
			}
		}
		// Reached when no idle object is fresh and valid, so create runs even when the pool held
		// objects.
		Object o = create();
		locked.put(o,Long.valueOf(now));
		return(o);
	}

	/**
	 * Metodo que devolve o objecto ao objecto pool.
	 * @param o - Um objecto.
	 */
	public synchronized void checkIn(Object o) {
		locked.remove(o);
		unlocked.put(o,Long.valueOf(System.currentTimeMillis()));
	}
}
