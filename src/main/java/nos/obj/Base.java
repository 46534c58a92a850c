/*
 * Holds the graph's nodes keyed by name. Every NoS given this base resolves its successors through
 * this one map.
 */
package nos.obj;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class Base implements Serializable {
	private static final long serialVersionUID = 1L;
	private Map<String, NoS> assocNos = new HashMap<String, NoS>();

	/**
	 * 
	 * @return les NoS du graphe par leur nom
	 */
	public Map<String, NoS> getAssocNos() {
		return assocNos;
	}
}
