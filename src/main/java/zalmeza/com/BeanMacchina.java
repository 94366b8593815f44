/*
 * Holds a car's brand and model IDs and its brand, model and series names as strings, with a plain
 * getter and setter per field; there are no checks, and a field stays null until it is set.
 */
package zalmeza.com;

public class BeanMacchina {
	
	private String id_marca,id_modello, marca,modello,serie;
	
	public String getIdMarca() {
		return id_marca;
	}
	
	public void setIdMarca(String idMarca) {
		this.id_marca = idMarca;
	}
	
	public String getIdModello() {
		return id_modello;
	}
	
	public void setIdModello(String idModello) {
		this.id_modello = idModello;
	}
	
	public String getMarca() {
		return marca;
	}
	public void setMarca(String marca) {
		this.marca = marca;
	}
	public String getModello() {
		return modello;
	}
	public void setModello(String modello) {
		this.modello = modello;
	}
	public String getSerie() {
		return serie;
	}
	public void setSerie(String serie) {
		this.serie = serie;
	}
	
}
