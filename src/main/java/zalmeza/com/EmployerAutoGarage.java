/*
 * Holds the string data for one car, used by the garage list (brand, model, owner, image name) and
 * by the deadlines list (model, owner, image name, deadline, its type, days left and an initial
 * position). Each constructor fills only its own fields and leaves the rest null; the getters and
 * setters just read and write them.
 */
package zalmeza.com;

public class EmployerAutoGarage {
  private String marca;
  private String modello;
  private String proprietario;
  private String immagine;
  
  /**
   * Deadline data; gg_scadenza is kept as text, but EmployerArrayAdapterScadenze parses it as an
   * int, so it must hold a whole number when that adapter shows the item.
   */
  private String scadenza;
  private String tipo_scadenza;
  private String gg_scadenza;
  
  
  /**
   * Set only by the seven-argument constructor or setposizione, and returned by getposizione.
   */
  private String pos_iniziale;

  /**
   * Leaves every field null; both adapters call equals on the owner, so setproprietario is needed
   * before such an item is shown.
   */
  public EmployerAutoGarage() {}

  // Costruttore per il garage
  public EmployerAutoGarage(String marca, String modello, String proprietario, String immagine) {
    super();
    // Garage constructor: the deadline fields and pos_iniziale stay null.
    this.marca = marca;
    this.modello = modello;
    this.proprietario = proprietario;
    this.immagine = immagine;

  }
  
  // COSTRUTTORE CON SCADENZE
  public EmployerAutoGarage(String modello, String proprietario, String immagine, String scadenza, String tipo_scadenza, String gg_scadenza) {
	    super();

	    // Deadline constructor: marca and pos_iniziale stay null, so getmarca returns null for
	    // these items.
	    this.modello = modello;
	    this.proprietario = proprietario;
	    this.immagine = immagine;
	    this.scadenza = scadenza;
	    this.tipo_scadenza = tipo_scadenza;
	    this.gg_scadenza = gg_scadenza;
  
  }
  
  // COSTRUTTORE CON SCADENZE E POSIZIONE INIZIALE
  public EmployerAutoGarage(String modello, String proprietario, String immagine, String scadenza, String tipo_scadenza, String gg_scadenza, String pos_iniziale) {
	    super();

	    // Same as the six-argument constructor, plus the initial position.
	    this.modello = modello;
	    this.proprietario = proprietario;
	    this.immagine = immagine;
	    this.scadenza = scadenza;
	    this.tipo_scadenza = tipo_scadenza;
	    this.gg_scadenza = gg_scadenza;
	    this.pos_iniziale = pos_iniziale;
  
  }
  
  public String get_gg_scadenza() {
	    return gg_scadenza;
  }

  public void set_gg_scadenza(String ggscadenza) {
	    gg_scadenza = ggscadenza;
  }
  
  public String gettipo_scadenza() {
	    return tipo_scadenza;
 }

 public void settipo_scadenza(String tipo_scadenza) {
	    this.tipo_scadenza = tipo_scadenza;
 }
  
  public String getscadenza() {
	    return scadenza;
 }

 public void setscadenza(String scadenza) {
	    this. scadenza = scadenza;
 }
  
 public String getmarca() {
	    return marca;
 }

 public void setmarca(String marca) {
	    this.marca = marca;
 }

 public String getmodello() {
    return modello;
  }

  public void setmodello(String modello) {
    this.modello = modello;
  }

  /**
   * Both adapters treat the value "0" as no owner.
   */
  public String getproprietario() {
    return proprietario;
  }

  public void setproprietario(String proprietario) {
    this.proprietario = proprietario;
  }

  public String getimmagine() {
    return immagine;
  }

  public void setimmagine(String immagine) {
    this.immagine = immagine;
  }
  
  public String getposizione() {
	    return pos_iniziale;
  }

  public void setposizione(String pos_iniziale) {
    this.pos_iniziale = pos_iniziale;
 }
 
  
}
