package nos.obj;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.xml.bind.annotation.XmlTransient;

import nos.run.ArchiveMemoire;
import nos.run.Memoire;
import nos.run.Moteur;
import nos.run.MoteurAction;
import nos.utils.ToolNos;

import org.w3c.dom.Node;

public class NoS implements Serializable {
	private static final long serialVersionUID = 1L;
	private String nom = "";
	private String actions = "";
	private String regles = "";
	private String commentaires = "";
	private Node nodeDom;
	private Base base;
	private String pos;
	private List<String> listeSuivantsVue;
	private Boolean raccourci = false;

	/**
	 * Création d'un NoS avec son nom
	 * 
	 * @param nomNos
	 */
	public NoS(String nomNos) {
		nom = nomNos;
		listeSuivantsVue = new ArrayList<String>();
		this.setPosition("200@20");
	}

	/**
	 * With this constructor the successor list and the position stay null until set.
	 */
	public NoS() {
	}

	/**
	 * Ajout d'un NoS suivant
	 * 
	 * @param nomNos
	 *            NoS suivant à ajouter
	 */
	public void addSuivant(String nomNos) {
		// Duplicates are kept; removeSuivant removes only the first occurrence.
		listeSuivantsVue.add(nomNos);
	}

	public void removeSuivant(String nomNos) {
		listeSuivantsVue.remove(nomNos);
	}

	/**
	 * déclenche le graphe par le NoS courant
	 */
	public void declencheGraphe() {
		Moteur mot = new Moteur(this, Moteur.Contexte.Lancement,
				Moteur.ModeExecutionProc.Execute);
		// Each run starts from an empty memory, so no facts carry over between runs.
		Memoire mem = new Memoire();
		mot.declencheAvec(mem);
	}

	@XmlTransient
	public String getActions() {
		return actions;
	}

	/**
	 * 
	 * @return la base
	 */
	@XmlTransient
	public Base getBase() {
		return base;
	}

	/**
	 * 
	 * @return l'encadré de commentaires du NoS
	 */
	@XmlTransient
	public String getCommentaires() {
		return commentaires;
	}

	/**
	 * 
	 * @return le nom du NoS
	 */
	public String getNom() {
		return nom;
	}

	/**
	 * 
	 * @return la position du NoS : par ex. "200@20"
	 */
	@XmlTransient
	public String getPosition() {
		return pos;
	}

	/**
	 * 
	 * @return la position X (en pixels) du NoS
	 */
	@XmlTransient
	public int getPosX() {
		// pos has the form "x@y": "200@20" gives X 200 and Y 20. A part that is not an integer
		// throws NumberFormatException.
		return Integer.parseInt(pos.split("@")[0]);
	}

	/**
	 * 
	 * @return la position Y (en pixels) du NoS
	 */
	@XmlTransient
	public int getPosY() {
		return Integer.parseInt(pos.split("@")[1]);
	}

	/**
	 * 
	 * @return la valeur true ou false du niveau de raccourcissement du NoS
	 */
	@XmlTransient
	public Boolean getRaccourci() {
		return raccourci;
	}

	/**
	 * 
	 * @return les règles du NoS
	 */
	@XmlTransient
	public String getRegles() {
		return regles;
	}

	/**
	 * Renvoie la liste des NoS suivants affichés.
	 * 
	 * @return Suivants affichés
	 */
	@XmlTransient
	public List<String> getSuivants() {
		return listeSuivantsVue;
	}

	/**
	 * Détermine l'ensemble des NoS parents affichés dans la liste de NoS
	 * passée.
	 * 
	 * @param autres
	 *            Ensemble de NoS dans lesquels rechercher des NoS parents
	 * @return NoS non raccourcis ayant le NoS courant comme suivant
	 */
	public Set<NoS> parentsAffichesDans(Set<NoS> autres) {
		Set<NoS> parents = new HashSet<NoS>();
		for (NoS n : autres)
			if (n.getSuivants().contains(nom) && !n.getRaccourci())
				parents.add(n);
		return parents;
	}

	public void raccourcitTousLesSuivants() {
		List<NoS> liste = tousLesNoSSuivants();
		liste.remove(this); // on ne raccourci pas le NoS courant
		// Only NoS that have successors are shortened; leaves stay as they are.
		for (NoS n : liste)
			if (!n.getSuivants().isEmpty())
				n.setRaccourci(true);
	}

	public void rallongeTousLesSuivants() {
		for (NoS n : tousLesNoSSuivants())
			n.setRaccourci(false);
	}

	public void setActions(String valeur) {
		actions = valeur;
	}

	/**
	 * initialise la base
	 * 
	 * @param nouvelleBase
	 *            base liée au NoS
	 */
	public void setBase(Base nouvelleBase) {
		base = nouvelleBase;
	}

	/**
	 * initialise l'encadré des commentaires
	 * 
	 * @param valeur
	 *            contenu commentaires
	 */
	public void setCommentaires(String valeur) {
		commentaires = valeur;
	}

	public void setNode(Node node) {
		nodeDom = node;
	}

	public void setNom(String nouveauNom) {
		nom = nouveauNom;
	}

	/**
	 * 
	 * @param position
	 *            position x @position y
	 */
	public void setPos(String position) {
		pos = position;
	}

	public void setPosition(String position) {
		pos = position;
	}

	public void setRaccourci(Boolean estRaccourci) {
		raccourci = estRaccourci;
	}

	/**
	 * initialise les régles
	 * 
	 * @param valeur
	 *            contenu d la règle
	 */
	public void setRegles(String valeur) {
		regles = valeur;
	}

	/**
	 * 
	 * @return la liste des faits attendus de toutes les procédures du NoS
	 */
	public List<String> tousLesFaitsAttendus() {
		List<String> liste = new ArrayList<String>();
		Collection<List<String>> listeFaits;
		MoteurAction ca = new MoteurAction(this);
		ca.executeActions();
		listeFaits = ca.descriptionFaitsAttendus().values();
		// Lists are concatenated without removing duplicates.
		for (List<String> l : listeFaits) {
			liste.addAll(l);
		}
		return liste;
	}

	/**
	 * Renvoie la liste ensembliste des NoS suivants du NoS courant, et eux-mêmes
	 * suivants (par appels récursifs sur le NoS courant) et ceux de "baluchon", l'ensemble
	 * passé en paramètre.
	 * 
	 * @return NoS atteignables depuis le NoS courant
	 */
	public Set<NoS> tousLesNoSSuivants(Set<NoS> baluchon) {
		Set<NoS> ens = new HashSet<>();
		ens.add(this);
		ens.addAll(baluchon);

		// Cycle guard: a NoS already in ens is not explored again, and the recursive call gets
		// ens, so the callee's own add of itself is a no-op. Every name in the successor list must
		// resolve in the base map.
		for (String nom : this.listeSuivantsVue) {
			NoS courant = base.getAssocNos().get(nom);
			if (ens.add(courant))
				ens.addAll(courant.tousLesNoSSuivants(ens));
		}
		return ens;
	}
	
	/**
	 * Renvoie la liste des NoS suivants du NoS courant, et eux-mêmes
	 * suivants (par appels récursifs sur le NoS courant). La liste renvoyée
	 * commence par le NoS courant.
	 * 
	 * @return NoS atteignables depuis le NoS courant
	 */
	public List<NoS> tousLesNoSSuivants() {
		Set<NoS> ens = tousLesNoSSuivants(new HashSet<NoS>());
		List<NoS> l = new ArrayList<NoS>(ens);
		// The set has no order, so the current NoS is moved to the front to keep the "starts with
		// the current NoS" rule.
		l.remove(this);		l.add(0,this);
		return l;
	}

	/**
	 * Renvoie la liste ensembliste des NoS suivants du NoS courant qui sont non
	 * raccourcis (par appels récursifs sur le NoS courant ou ceux non
	 * raccourcis de "baluchon", l'ensemble passé en paramètre).
	 * 
	 * @return NoS suivants non raccourcis
	 */
	public Set<NoS> tousLesNoSSuivantsAafficher(Set<NoS> baluchon) {
		Set<NoS> ens = new HashSet<>();
		ens.add(this);
		ens.addAll(baluchon);

		// A shortened NoS is itself included but its successors are not explored from it; they
		// still appear if reached by another path.
		if (!this.raccourci)
			for (String nom : this.listeSuivantsVue) {
				NoS courant = base.getAssocNos().get(nom);
				if (ens.add(courant))
					ens.addAll(courant.tousLesNoSSuivantsAafficher(ens));
			}
		return ens;
	}

	public Map<String, List<String>> tousLesProcsEtFaitsAttendus(
			String nomAction) {
		MoteurAction ca = new MoteurAction(this);
		ca.executeActions();
		return ca.descriptionFaitsAttendus();
	}
	
	public void updateNos(){
		// Needs setNode first, and the node must carry a "position" attribute.
		nodeDom.getAttributes().getNamedItem("position").setNodeValue(pos);
	}
	
	
	public void declencheAvec(Memoire faits,Moteur ancetre,Moteur cible,Moteur.Contexte contexte,Moteur.ModeExecutionProc mode,String log,ArchiveMemoire archive) {
		Moteur m = new Moteur(this,contexte,mode);
		m.setAncetre(ancetre);
		m.setCible(cible);
		m.setLog(log);
		m.declencheAvec(faits, archive);
	}
	
	public String getTypeAction() {
		List<List<String>> st = ToolNos.asStructureSyntaxe(actions);
		if ( st.isEmpty() )
			return "";
		return st.get(0).get(0);
	}

	public boolean contientUneActionAfficher() {
		List<List<String>> st = ToolNos.asStructureSyntaxe(actions);
		// True only when the actions hold a single instruction whose type is "afficher:".
		if ( st.size()>1  )  return false;
		return getTypeAction().equals("afficher:");
	}
	
	public String getNomPremiereAction() { // !! Qu'est ce qui ce passe si l'action est "afficher: autre chose X" !?
		List<List<String>> st = ToolNos.asStructureSyntaxe(actions);		
		// Returns "" when the first instruction has no token after its type.
		if ( st.isEmpty() || st.get(0).isEmpty() || st.get(0).size()==1)
			return "";  
		return st.get(0).get(1);
	}
	
	public String getTypePremiereAction() {
		List<List<String>> st = ToolNos.asStructureSyntaxe(actions);
		if ( st.isEmpty() )
			return "";  
		return st.get(0).get(0);
	}
	
	public boolean actionTerminale() {
		// Terminal when running the actions yields no procedure with expected facts.
		return tousLesProcsEtFaitsAttendus(this.getNomPremiereAction()).size() == 0;	
	}

	public String getLibelleFlecheVers(NoS suivant) {
		String libelle="";
		List<List<String>> liste = ToolNos.asStructureSyntaxe(ToolNos.retireCommentaires(regles));
		if ( !liste.isEmpty() ) {
			for (int i = 0; i < liste.size(); i++) {
				List<String> l = liste.get(i);
				// For a rule "si: x > 3 alorsAller: B" and a successor named B, the label is the
				// tokens between "si:" and "alorsAller:" joined by spaces: "x > 3".
				if ( l.get(0).equals("si:") ) {
					int ind = l.indexOf("alorsAller:");
					if ( ind > 0 && ind+1 < l.size() ) {
						String nomNos = l.get(ind+1);   // si nom ressemble à un nombre, transtypage en Int ??			
						if ( nomNos.equals(suivant.getNom()) ) {	
							// A second matching rule gives "<...>"; a matching "aller:" replaces
							// any label found so far.
							if (!libelle.isEmpty())
								return("<...>"); // plusieurs branchements vers la même fille
							for (String s : l.subList(1,ind)) {
								if (libelle.isEmpty())
									libelle = s;
								else
									libelle = libelle + " " + s;
							}
							// A label of 50 characters or more keeps its first 50 and gets "..."
							// appended, e.g. 60 characters become 53.
							if (libelle.length() >= 50)
								libelle = libelle.substring(0,50) + "...";
						}
					}
				} else if ( l.get(0).equals("aller:") && l.size() > 1 ) {
					String nomNos = l.get(1);
					if ( nomNos.equals(suivant.getNom()) )
						libelle = "<par défaut>"; 
				}
			}
		}
		return libelle;
	}
}
