/*
 * Registers a phone number through a screen where the user picks a country, sometimes a city, and
 * types the number. A country tap starts a worker thread that requests countries, then shows a
 * progress bar and blocks touches while a 30 s countdown polls that thread; once the request has
 * been delivered, the countdown opens EntradaDeDatosActivity with the country list. Verify checks
 * the number against the chosen country's digit count and prefixes, then starts a registration
 * thread and a watcher thread (ClaseHiloFinRegistroNumero). The watcher waits for the registration
 * thread to end, then shows the result. On success it writes the returned data to the local
 * database and to VG fields, then moves on.
 */
package com.evdenor.alerta247;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import java.lang.ref.WeakReference;

/**
 * The screen fields are shared between the UI thread, the countdown timers and the two background
 * threads. Threads pass results back only through the data objects they were given and through
 * runOnUiThread.
 */
public class Registrar_NumeroActivity extends AppCompatActivity
{
	private TextView control_tV_Titulo_Pais,
					 control_tV_Pais,
					 control_tV_Titulo_Ciudad,
					 control_tV_Ciudad,
					 control_tV_Titulo_Numero;

	private EditText control_eT_Numero;

	private TextView control_tV_Mensaje;

	private LinearLayout control_lL_Barra_de_Progreso;

	private TextView control_tV_Barra_de_Progreso,
					 control_tV_Verificar;

	/**
	 * Index into vg_vector_paises_de_servidor of the chosen country; -1 means none. Verify accepts
	 * a number only when this is 0 or more, which is why the registration watcher can index the
	 * country array with it without a check.
	 */
	private int	 posicion_pais_seleccionado = -1;

	/**
	 * Filled in onCreate from Datos_del_Movil.Numero_de_Telefono. Verify overwrites its national
	 * part with whatever is typed in the number field.
	 */
	private Tipos.clase_numero_de_movil numero_de_movil_a_registrar;

	private ClaseHiloConexionServidorActualizaciones hilo_conexion_servidor_actualizaciones__solicitar_paises = null;
	/**
	 * Request object handed to the country thread. The countdown's onFinish reads its
	 * entregada_a_servidor flag to decide whether to open the country list.
	 */
	private Tipos.clase_datos_hilos_conexion_servidor_actualizaciones datos_actualizaciones_alerta__solicitar_paises;

	/**
	 * The 30 s wait for the country thread. It is set to null in its onFinish, so the finisher
	 * timer can tell whether a wait is still pending.
	 */
	private CountDownTimer CDT_Espera_Respuesta_Servidor_Paises = null;
	/**
	 * Helper timer that ends the wait early. Being non-null means a finisher is already running,
	 * so the ticks of one wait start at most one of them.
	 */
	private CountDownTimer Finalizar_CDT_Espera_Respuesta_Servidor_Paises = null;

	/**
	 * Set when Verify starts a registration. The watcher clears it to null once the thread has
	 * ended, and that null is its signal to read the output.
	 */
	private ClaseHiloConexionServidorRegistro hilo_conexion_servidor_registro__registrar_numero = null;
	private ClaseHiloFinRegistroNumero hilo_fin_registrar_numero = null;

	/**
	 * Input and output of the current registration. Both are rebuilt on each accepted Verify tap.
	 * The watcher reads the output only after the registration thread has died.
	 */
	private Tipos.clase_datos_de_entrada_registro_movil datos_de_entrada_clase_hilo_registro_movil = null;
	private Tipos.clase_datos_de_salida_registro_movil  datos_de_salida_clase_hilo_registro_movil  = null;

	/**
	 * Both launchers are registered in onCreate, as registerForActivityResult requires, before any
	 * tap can launch them.
	 */
	private ActivityResultLauncher<Intent> Lanzador_Resultado_Activity_Pais   = null;
	private ActivityResultLauncher<Intent> Lanzador_Resultado_Activity_Ciudad = null;

	/**
	 * Background watcher that polls the registration thread once a second and, when it has ended,
	 * handles the outcome exactly once. It holds the activity only through a WeakReference, so a
	 * destroyed activity skips the database writes and navigation.
	 */
	public class ClaseHiloFinRegistroNumero extends Thread
	{
		private final WeakReference<Context> referencia_a_contexto;
		private boolean salir_del_hilo;
		/**
		 * Written on this thread and read by the runOnUiThread lambda; every result branch sets it
		 * before the lambda is posted.
		 */
		private String  texto_control   = "";
		private int     control_visible = View.VISIBLE;

		ClaseHiloFinRegistroNumero(Context pReferenciaAContexto)
		{
			referencia_a_contexto = new WeakReference<>(pReferenciaAContexto);
			salir_del_hilo        = false;
		}

		/**
		 * Sets the exit flag and interrupts any sleep. The swallowed InterruptedException then
		 * lets the loop re-check the flag and leave.
		 */
		void Interrumpir_y_Salir()
		{
			salir_del_hilo = true;
			interrupt();
		}

		@Override
		public void run()
		{
			while (!salir_del_hilo)
			{
				// Wait until the registration thread has finished
				if (hilo_conexion_servidor_registro__registrar_numero != null)
				{
					// While the thread is still working, sleep one second and loop again. The
					// output is not touched until the thread ends.
					if (hilo_conexion_servidor_registro__registrar_numero.isAlive())
					{
						try
						{
							sleep(1000);
						}
						catch (InterruptedException ex_sleep)
						{
						}
					}
					else
					{
						// Clearing the reference sends the next loop pass to the result branch
						// below.
						hilo_conexion_servidor_registro__registrar_numero = null;
					}
				}
				else
				{
					// The server may return a normalized national number; if it did, it replaces
					// the typed one. Views are only changed on the UI thread.
					if (!datos_de_salida_clase_hilo_registro_movil.numero_movil.numero_nacional.isEmpty())
					{
						runOnUiThread(() -> control_eT_Numero.setText(datos_de_salida_clase_hilo_registro_movil.numero_movil.numero_nacional));
					}

					// Set only by the registered case. It decides whether the screen moves on
					// after the message is shown.
					var continuar_con_la_app = false;

					// Every outcome other than registered only shows a message and leaves the user
					// on this screen to try again. Unknown codes fall to the generic error text.
					switch (datos_de_salida_clase_hilo_registro_movil.registrado)
					{
						case Constantes._REGISTRO_MOVIL__NUMERO_MOVIL_INCORRECTO:
							texto_control   = getResources().getString(R.string.numero_celular_incorrecto);
							control_visible = View.VISIBLE;
							break;
						case Constantes._REGISTRO_MOVIL__NUMERO_MOVIL_YA_REGISTRADO_Y_OPERATIVO:
							texto_control   = getResources().getString(R.string.numero_celular_existe);
							control_visible = View.VISIBLE;
							break;
						case  Constantes._REGISTRO_MOVIL__SIN_REGISTRAR:
							texto_control   = getResources().getString(R.string.numero_celular_sin_registrar);
							control_visible = View.VISIBLE;
							break;
						case  Constantes._REGISTRO_MOVIL__REGISTRADO:
							continuar_con_la_app = true;
							// May be null if the activity is gone. In that case nothing is stored
							// and there is no navigation, but the message is still posted.
							var context__registrar_numero  = referencia_a_contexto.get();

							if (context__registrar_numero != null)
							{
								var objeto_Consultas_BD = new Consultas_BD(context__registrar_numero, null);

								var base_de_datos = objeto_Consultas_BD.getWritableDatabase();
								if (base_de_datos != null)
								{
									// One configuration object is reused for every row. concepto
									// and valor are overwritten before each
									// Insertar_T_Configuracion call, and each value is also copied
									// into the matching VG field so the running app sees it
									// without reloading.
									var consulta_configuracion =  new Tipos.clase_configuracion();

									consulta_configuracion.concepto = "CIUDAD CSP";
									consulta_configuracion.valor    = datos_de_entrada_clase_hilo_registro_movil.ciudad;
									Consultas_BD.Insertar_T_Configuracion(base_de_datos, consulta_configuracion);
									VG.vg_datos_cliente.ciudad_con_servicio_profesional = consulta_configuracion.valor;

									// With the "other city" choice no call number is stored.
									// Otherwise the first city-array entry matching both the sent
									// country and the sent city becomes the single number to call,
									// in slot 0 of moviles_a_llamar.
									if (!consulta_configuracion.valor.equals(getString(R.string.texto_otra_ciudad)))
									{
										for (var datos_de_una_ciudad: VG.vg_vector_ciudades_de_servidor)
										{
											if (datos_de_una_ciudad.pais.equals(datos_de_entrada_clase_hilo_registro_movil.pais) &&
												datos_de_una_ciudad.ciudad.equals(consulta_configuracion.valor))
											{
												VG.vg_datos_cliente.numero_de_moviles = 1;
												VG.vg_datos_cliente.moviles_a_llamar[0] = new Tipos.clase_moviles_a_llamar(0, datos_de_una_ciudad.ciudad, datos_de_una_ciudad.numero, (short) 0, true, 0);

												Consultas_BD.Insertar_T_Moviles_a_Llamar(base_de_datos, VG.vg_datos_cliente.moviles_a_llamar[0]);

												break;
											}
										}
									}

									consulta_configuracion.concepto = "PCI";
									// The country values come from the array at
									// posicion_pais_seleccionado. That index is always 0 or more
									// here, because Verify only starts a registration when the
									// number check passed, and that check needs a chosen country.
									consulta_configuracion.valor    = String.valueOf(VG.vg_vector_paises_de_servidor[posicion_pais_seleccionado].codigo_internacional);
									Consultas_BD.Insertar_T_Configuracion(base_de_datos, consulta_configuracion);
									VG.vg_datos_movil.codigo_internacional = VG.vg_vector_paises_de_servidor[posicion_pais_seleccionado].codigo_internacional;

									consulta_configuracion.concepto = "PCM";
									consulta_configuracion.valor    = String.valueOf(VG.vg_vector_paises_de_servidor[posicion_pais_seleccionado].cifras_de_moviles);
									Consultas_BD.Insertar_T_Configuracion(base_de_datos, consulta_configuracion);
									VG.vg_datos_movil.cifras_de_moviles = VG.vg_vector_paises_de_servidor[posicion_pais_seleccionado].cifras_de_moviles;

									consulta_configuracion.concepto = "PI1M";
									consulta_configuracion.valor    = String.valueOf(VG.vg_vector_paises_de_servidor[posicion_pais_seleccionado].inicio1_moviles);
									Consultas_BD.Insertar_T_Configuracion(base_de_datos, consulta_configuracion);
									VG.vg_datos_movil.inicio1_moviles = VG.vg_vector_paises_de_servidor[posicion_pais_seleccionado].inicio1_moviles;

									consulta_configuracion.concepto = "PI2M";
									consulta_configuracion.valor    = String.valueOf(VG.vg_vector_paises_de_servidor[posicion_pais_seleccionado].inicio2_moviles);
									Consultas_BD.Insertar_T_Configuracion(base_de_datos, consulta_configuracion);
									VG.vg_datos_movil.inicio2_moviles = VG.vg_vector_paises_de_servidor[posicion_pais_seleccionado].inicio2_moviles;

									// Two rows hold the full and the national number. Only the
									// number object as a whole is then kept in vg_datos_movil.
									consulta_configuracion.concepto = "identificacion_movil_c";
									consulta_configuracion.valor    = datos_de_salida_clase_hilo_registro_movil.numero_movil.numero_completo;
									Consultas_BD.Insertar_T_Configuracion(base_de_datos, consulta_configuracion);

									consulta_configuracion.concepto = "identificacion_movil_n";
									consulta_configuracion.valor    = datos_de_salida_clase_hilo_registro_movil.numero_movil.numero_nacional;
									Consultas_BD.Insertar_T_Configuracion(base_de_datos, consulta_configuracion);
									VG.vg_datos_movil.numero_de_movil = datos_de_salida_clase_hilo_registro_movil.numero_movil;

									consulta_configuracion.concepto = "ID";
									consulta_configuracion.valor    = String.valueOf(datos_de_salida_clase_hilo_registro_movil.id_cliente_alerta);
									Consultas_BD.Insertar_T_Configuracion(base_de_datos, consulta_configuracion);
									VG.vg_datos_cliente.id_cliente = datos_de_salida_clase_hilo_registro_movil.id_cliente_alerta;

									// Every permission range returned by the server gets its own
									// row, in list order; an empty list writes none.
									for (int indice = 0, rangos_de_permiso = datos_de_salida_clase_hilo_registro_movil.permiso_a_cliente.size(); indice < rangos_de_permiso; indice++)
									{
										Consultas_BD.Insertar_T_Permisos(base_de_datos, datos_de_salida_clase_hilo_registro_movil.permiso_a_cliente.get(indice));
									}

									consulta_configuracion.concepto = "DOCUMENTO FISCAL CLIENTE";
									consulta_configuracion.valor    = datos_de_salida_clase_hilo_registro_movil.datos_cliente.documento_identificacion;
									Consultas_BD.Insertar_T_Configuracion(base_de_datos, consulta_configuracion);
									VG.vg_datos_cliente.documento_identificacion = datos_de_salida_clase_hilo_registro_movil.datos_cliente.documento_identificacion;

									consulta_configuracion.concepto = "NOMBRE CLIENTE";
									consulta_configuracion.valor    = datos_de_salida_clase_hilo_registro_movil.datos_cliente.nombre;
									Consultas_BD.Insertar_T_Configuracion(base_de_datos, consulta_configuracion);
									VG.vg_datos_cliente.nombre = datos_de_salida_clase_hilo_registro_movil.datos_cliente.nombre;

									consulta_configuracion.concepto = "DIRECCION CLIENTE";
									consulta_configuracion.valor    = datos_de_salida_clase_hilo_registro_movil.datos_cliente.direccion;
									Consultas_BD.Insertar_T_Configuracion(base_de_datos, consulta_configuracion);
									VG.vg_datos_cliente.direccion = datos_de_salida_clase_hilo_registro_movil.datos_cliente.direccion;

									consulta_configuracion.concepto = "CIUDAD CLIENTE";
									consulta_configuracion.valor    = datos_de_salida_clase_hilo_registro_movil.datos_cliente.ciudad;
									Consultas_BD.Insertar_T_Configuracion(base_de_datos, consulta_configuracion);
									VG.vg_datos_cliente.ciudad = datos_de_salida_clase_hilo_registro_movil.datos_cliente.ciudad;

									consulta_configuracion.concepto = "DEPARTAMENTO CLIENTE";
									consulta_configuracion.valor    = datos_de_salida_clase_hilo_registro_movil.datos_cliente.departamento;
									Consultas_BD.Insertar_T_Configuracion(base_de_datos, consulta_configuracion);
									VG.vg_datos_cliente.departamento = datos_de_salida_clase_hilo_registro_movil.datos_cliente.departamento;

									consulta_configuracion.concepto = "PAIS";
									consulta_configuracion.valor    = datos_de_salida_clase_hilo_registro_movil.datos_cliente.pais;
									Consultas_BD.Insertar_T_Configuracion(base_de_datos, consulta_configuracion);
									VG.vg_datos_cliente.pais = datos_de_salida_clase_hilo_registro_movil.datos_cliente.pais;
									// Derived from the country as Configuracion does at start; contact numbers are cleaned to it.
									VG.vg_datos_movil.longitud_numero_movil_en_pais = (byte) (VG.vg_datos_cliente.pais.equalsIgnoreCase("COLOMBIA") ? 10 : 9);

									consulta_configuracion.concepto = "EMAIL CLIENTE";
									consulta_configuracion.valor    = datos_de_salida_clase_hilo_registro_movil.datos_cliente.email;
									Consultas_BD.Insertar_T_Configuracion(base_de_datos, consulta_configuracion);
									VG.vg_datos_cliente.email = datos_de_salida_clase_hilo_registro_movil.datos_cliente.email;

									consulta_configuracion.concepto = "SECTOR CLIENTE";
									consulta_configuracion.valor    = datos_de_salida_clase_hilo_registro_movil.datos_cliente.sector;
									Consultas_BD.Insertar_T_Configuracion(base_de_datos, consulta_configuracion);
									VG.vg_datos_cliente.sector = datos_de_salida_clase_hilo_registro_movil.datos_cliente.sector;

									consulta_configuracion.concepto = "FLA";
									consulta_configuracion.valor    = String.valueOf(datos_de_salida_clase_hilo_registro_movil.fecha_fin_servicio_moviles);
									Consultas_BD.Insertar_T_Configuracion(base_de_datos, consulta_configuracion);
									VG.vg_datos_enviar_alerta.fecha_fin_servicio_UTC = datos_de_salida_clase_hilo_registro_movil.fecha_fin_servicio_moviles;

									// Stored only when the server reports a previous alert. The
									// next alert id continues from it; for example a maximum of 41
									// gives a proximo_id_alerta of 42.
									if (datos_de_salida_clase_hilo_registro_movil.id_alerta_maximo_enviado > 0)
									{
										var consulta_alertas_enviadas =  new Tipos.clase_alertas_enviadas();

										consulta_alertas_enviadas.id_alerta = datos_de_salida_clase_hilo_registro_movil.id_alerta_maximo_enviado;
										Consultas_BD.Insertar_T_Alertas_Enviadas(base_de_datos, consulta_alertas_enviadas);
										VG.vg_datos_enviar_alerta.proximo_id_alerta = datos_de_salida_clase_hilo_registro_movil.id_alerta_maximo_enviado + 1;
									}

									// Same rule for payments. Only the highest id is recorded, and
									// there is no in-memory counter.
									if (datos_de_salida_clase_hilo_registro_movil.id_pago_maximo_enviado > 0)
									{
										var consulta_pagos =  new Tipos.clase_pagos();

										consulta_pagos.id_pago = datos_de_salida_clase_hilo_registro_movil.id_pago_maximo_enviado;
										Consultas_BD.Insertar_T_Pagos(base_de_datos, consulta_pagos);
									}

									// The database is closed before the helper object that opened
									// it.
									base_de_datos.close();
								}

								objeto_Consultas_BD.close();
							}

							texto_control   = getResources().getString(R.string.numero_celular_registrado);
							control_visible = View.VISIBLE;
							break;
						default:
							texto_control   = getResources().getString(R.string.otro_error_en_registro_de_celular);
							control_visible = View.VISIBLE;
							break;
					}

					// Posted for every outcome. It hides the progress bar and restores touch
					// input, which Verify blocked with FLAG_NOT_TOUCHABLE.
					runOnUiThread(() ->
								  {
									  control_tV_Mensaje.setText(texto_control);
									  control_tV_Mensaje.setVisibility(control_visible);

									  control_lL_Barra_de_Progreso.setVisibility(View.INVISIBLE);

									  getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
								  });

					// Navigation happens after the message is posted.
					// Comun.Ir_a_Activity_Correspondiente is given the activity context, and
					// finish removes this screen from the back stack.
					if (continuar_con_la_app)
					{
						var context__Salir_del_Hilo = referencia_a_contexto.get();
						if (context__Salir_del_Hilo != null)
						{
							Comun.Ir_a_Activity_Correspondiente(context__Salir_del_Hilo);
							finish();
						}
					}

					// The loop makes a single pass over the result; after that the thread ends.
					salir_del_hilo = true;
				}
			}
		}
	}

	@Override protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.layout_registrar_numero);

		control_tV_Titulo_Pais   = findViewById(R.id.registrar_numero_tV_Titulo_Pais);
		control_tV_Pais          = findViewById(R.id.registrar_numero_tV_Pais);
		control_tV_Titulo_Ciudad = findViewById(R.id.registrar_numero_tV_Titulo_Ciudad);
		control_tV_Ciudad        = findViewById(R.id.registrar_numero_tV_Ciudad);
		control_tV_Titulo_Numero = findViewById(R.id.registrar_numero_tV_Titulo_Numero);
		control_eT_Numero        = findViewById(R.id.registrar_numero_eT_Numero);

		control_tV_Mensaje = findViewById(R.id.registrar_numero_tV_Mensaje);

		control_lL_Barra_de_Progreso = findViewById(R.id.registrar_numero_lL_Barra_de_Progreso);
		control_tV_Barra_de_Progreso = findViewById(R.id.registrar_numero_tV_Barra_de_Progreso);

		control_tV_Verificar = findViewById(R.id.registrar_numero_tV_Verificar);

		// The city fields stay hidden until a country that has cities is picked. Verify treats a
		// hidden city as already satisfied.
		control_tV_Titulo_Ciudad.setVisibility(View.INVISIBLE);
		control_tV_Ciudad.setVisibility(View.INVISIBLE);

		control_lL_Barra_de_Progreso.setVisibility(View.INVISIBLE);

		numero_de_movil_a_registrar = Datos_del_Movil.Numero_de_Telefono(this);
		control_eT_Numero.setText(numero_de_movil_a_registrar.numero_nacional);

		control_tV_Mensaje.setVisibility(View.INVISIBLE);

		// The title and the value of each field share one handler, so tapping either one opens the
		// same picker.
		control_tV_Titulo_Pais.setOnClickListener(this::Registrar_Numero_tV_Pais_onClick);
		control_tV_Pais.setOnClickListener(this::Registrar_Numero_tV_Pais_onClick);
		control_tV_Titulo_Ciudad.setOnClickListener(this::Registrar_Numero_tV_Ciudad_onClick);
		control_tV_Ciudad.setOnClickListener(this::Registrar_Numero_tV_Ciudad_onClick);
		control_tV_Titulo_Numero.setOnClickListener(this::Registrar_Numero_eT_Numero_onClick);
		control_eT_Numero.setOnClickListener(this::Registrar_Numero_eT_Numero_onClick);
		control_tV_Verificar.setOnClickListener(this::Registrar_Numero_b_Verificar_onClick);

		// Handles the country picker's answer, returned in the "t" extra; a cancelled pick or
		// missing data changes nothing.
		Lanzador_Resultado_Activity_Pais = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
																	  result ->
																	  {
																	  	if (result.getResultCode() == android.app.Activity.RESULT_OK)
																		{
																			var informacion_devuelta_por_EntradaDeDatos = result.getData();
																			if (informacion_devuelta_por_EntradaDeDatos != null)
																			{
																				var extras = informacion_devuelta_por_EntradaDeDatos.getExtras();
																				if (extras != null)
																				{
																					var valor_devuelto = extras.getString("t", "");
																					// Only a name different from vg_datos_cliente.pais
																					// is applied. For an equal name the index, the city
																					// fields and the country text all stay as they were.
																					if (!VG.vg_datos_cliente.pais.equals(valor_devuelto))
																					{
																						// Reset before searching, so a name not found in the
																						// country array leaves -1 and Verify then rejects
																						// every number.
																						posicion_pais_seleccionado = -1;

																						for (int posicion = 0, Cantidad_de_Paises = VG.vg_vector_paises_de_servidor.length; posicion < Cantidad_de_Paises; posicion++)
																						{
																							if (VG.vg_vector_paises_de_servidor[posicion].pais.equals(valor_devuelto))
																							{
																								posicion_pais_seleccionado = posicion;

																								break;
																							}
																						}

																						// Checks whether any city-array entry belongs to
																						// this country; the first match is enough.
																						var hay_ciudades = false;

																						for (var datos_una_ciudad_del_servidor: VG.vg_vector_ciudades_de_servidor)
																						{
																							if (datos_una_ciudad_del_servidor.pais.equals(valor_devuelto))
																							{
																								hay_ciudades = true;

																								break;
																							}
																						}

																						// With cities, the city field is shown and cleared,
																						// so Verify waits for a pick. Without cities, the
																						// field is hidden and filled with the "other city"
																						// text. That text is then sent as the city, and the
																						// registration watcher skips its city lookup for it.
																						if (hay_ciudades)
																						{
																							control_tV_Titulo_Ciudad.setVisibility(View.VISIBLE);
																							control_tV_Ciudad.setVisibility(View.VISIBLE);
																							control_tV_Ciudad.setText("");
																						}
																						else
																						{
																							control_tV_Titulo_Ciudad.setVisibility(View.INVISIBLE);
																							control_tV_Ciudad.setVisibility(View.INVISIBLE);
																							control_tV_Ciudad.setText(getString(R.string.texto_otra_ciudad));
																						}

																						control_tV_Pais.setText(valor_devuelto);
																					}
																				}
																			}
																		}
																	  });

		// The city picker's answer is copied straight into the city field; it is not checked
		// against the country.
		Lanzador_Resultado_Activity_Ciudad = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
																	  result ->
																	  {
																	  	if (result.getResultCode() == android.app.Activity.RESULT_OK)
																		{
																			var informacion_devuelta_por_EntradaDeDatos = result.getData();
																			if (informacion_devuelta_por_EntradaDeDatos != null)
																			{
																				var extras = informacion_devuelta_por_EntradaDeDatos.getExtras();
																				if (extras != null)
																				{
																					var valor_devuelto = extras.getString("t", "");

																					control_tV_Ciudad.setText(valor_devuelto);
																				}
																			}
																		}
																	  });
	}

	/**
	 * Back closes only this screen; finish is called directly.
	 */
	@Override public void onBackPressed()
	{
		finish();
	}

	/**
	 * Shows the progress bar and blocks touches until the wait's onFinish undoes both. This keeps
	 * a second tap from stacking waits while one is running.
	 */
	public void Registrar_Numero_tV_Pais_onClick(View vista)
	{
		control_tV_Mensaje.setVisibility(View.INVISIBLE);

		control_tV_Barra_de_Progreso.setText(getResources().getString(R.string.texto_solicitando_paises));
		control_lL_Barra_de_Progreso.setVisibility(View.VISIBLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);

		// A country thread that is still alive is reused rather than duplicated. The new wait
		// below then watches that same thread.
		if ((hilo_conexion_servidor_actualizaciones__solicitar_paises == null) || (!hilo_conexion_servidor_actualizaciones__solicitar_paises.isAlive()))
		{
			datos_actualizaciones_alerta__solicitar_paises		   = new Tipos.clase_datos_hilos_conexion_servidor_actualizaciones();
			datos_actualizaciones_alerta__solicitar_paises.tipo_de_solicitud = Constantes._TIPO_DE_SOLICITUD__PAISES;
			hilo_conexion_servidor_actualizaciones__solicitar_paises = new ClaseHiloConexionServidorActualizaciones(this, datos_actualizaciones_alerta__solicitar_paises);
			hilo_conexion_servidor_actualizaciones__solicitar_paises.start();
		}

		// Waits at most 30 s for the server thread (the new one, or one still running from an
		// earlier tap), checking once a second.
		{
			CDT_Espera_Respuesta_Servidor_Paises = new CountDownTimer(30000, 1000)
												   {
													   public void onTick(long millisUntilFinished)
													   {
														   // Once the server thread has ended, force the wait timer to finish early
														   if ((hilo_conexion_servidor_actualizaciones__solicitar_paises == null) || (!hilo_conexion_servidor_actualizaciones__solicitar_paises.isAlive()))
														   {
															   if (Finalizar_CDT_Espera_Respuesta_Servidor_Paises == null)
															   {
																   // Ends the wait early. On its first tick it cancels
																   // the outer timer and runs its onFinish, then stops
																   // itself, so it cannot cancel the wait of a later
																   // tap. The country list therefore opens about 0 to
																   // 1 s after the thread ends instead of at 30 s.
																   Finalizar_CDT_Espera_Respuesta_Servidor_Paises = new CountDownTimer(10000, 100)
																													{
                                                                                                                        public void onTick(long millisUntilFinished)
                                                                                                                        {
                                                                                                                            // The outer timer may already have ended on its own
                                                                                                                            // and cleared its reference, so it is only cancelled
                                                                                                                            // when present.
                                                                                                                            if (CDT_Espera_Respuesta_Servidor_Paises != null)
                                                                                                                            {
                                                                                                                                CDT_Espera_Respuesta_Servidor_Paises.cancel();
                                                                                                                                // cancel() on a CountDownTimer does not run
                                                                                                                                // onFinish, so the wait's onFinish is called by hand
                                                                                                                                // to open the list at once.
                                                                                                                                CDT_Espera_Respuesta_Servidor_Paises.onFinish();
                                                                                                                            }
                                                                                                                            cancel();
                                                                                                                            onFinish();
                                                                                                                        }

                                                                                                                        public void onFinish()
                                                                                                                        {
                                                                                                                            // Cleared so the next wait can create its own
                                                                                                                            // finisher.
                                                                                                                            Finalizar_CDT_Espera_Respuesta_Servidor_Paises = null;
                                                                                                                        }
                                                                                                                    }.start();
															   }
														   }
													   }

													   // Reached either early through the finisher or after
													   // the full 30 s. If the thread is still running at
													   // 30 s, the flag below is normally still false: only
													   // the bar and touch blocking are cleared, and no
													   // list opens.
													   public void onFinish()
													   {
														   control_lL_Barra_de_Progreso.setVisibility(View.INVISIBLE);
														   getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);

														   if (datos_actualizaciones_alerta__solicitar_paises.entregada_a_servidor)
														   {
															   var posicion_elemento_vector_listado_entrada_de_datos = 0;

															   // The list is sized to the country count, in server
															   // order. The entry whose name equals the current
															   // country text is marked, so the picker opens on the
															   // present choice.
															   VG.vg_vector_listado_entrada_de_datos = new VG.clase_vg_listado_entrada_de_datos[VG.vg_vector_paises_de_servidor.length];

															   for (var datos_de_un_pais : VG.vg_vector_paises_de_servidor)
															   {
																   VG.vg_vector_listado_entrada_de_datos[posicion_elemento_vector_listado_entrada_de_datos++] = new VG.clase_vg_listado_entrada_de_datos(datos_de_un_pais.pais,
																	   "",
																	   control_tV_Pais.getText().toString().equals(datos_de_un_pais.pais),
																	   datos_de_un_pais,
																	   null,
																	   null);
															   }

															   var intent_EntradaDatoshActivity = new Intent(Registrar_NumeroActivity.this, EntradaDeDatosActivity.class);

															   intent_EntradaDatoshActivity.putExtra("info", getString(R.string.texto_pais));
															   intent_EntradaDatoshActivity.putExtra("tipo", Constantes._TIPO_DE_DATO_PARA_ENTRADA_DE_DATOS__LISTADO);
															   intent_EntradaDatoshActivity.putExtra("valor", control_tV_Pais.getText().toString());
															   Lanzador_Resultado_Activity_Pais.launch(intent_EntradaDatoshActivity);
														   }
														   // Clearing the reference marks this wait as done for
														   // the checks in onTick and in the finisher.
														   CDT_Espera_Respuesta_Servidor_Paises = null;
													   }
												   }.start();
		}
	}

	/**
	 * Tapping the number field or its title empties it so a new number can be typed; the stored
	 * number object is only updated on Verify.
	 */
	public void Registrar_Numero_eT_Numero_onClick(View vista)
	{
		control_eT_Numero.setText("");
	}

	/**
	 * Builds the city list without a server request, from the city array already held. The list
	 * has one more slot than the array for the "other city" entry placed first. For example, 3
	 * cities give 4 entries, with "other city" at index 0.
	 */
	public void Registrar_Numero_tV_Ciudad_onClick(View vista)
	{
		control_tV_Mensaje.setVisibility(View.INVISIBLE);

		var posicion_elemento_vector_listado_entrada_de_datos = 0;

		VG.vg_vector_listado_entrada_de_datos = new VG.clase_vg_listado_entrada_de_datos[VG.vg_vector_ciudades_de_servidor.length + 1];
		VG.vg_vector_listado_entrada_de_datos[posicion_elemento_vector_listado_entrada_de_datos++] = new VG.clase_vg_listado_entrada_de_datos(getString(R.string.texto_otra_ciudad),
																																	   "",
																																	   control_tV_Ciudad.getText().toString().equals(getResources().getString(R.string.texto_otra_ciudad)),
																																	   null,
																																	   null,
																																	   null);
		// Each entry of the city array follows in array order, marked as selected when its name
		// equals the current city text.
		for (var datos_de_una_ciudad: VG.vg_vector_ciudades_de_servidor)
		{
			VG.vg_vector_listado_entrada_de_datos[posicion_elemento_vector_listado_entrada_de_datos++] = new VG.clase_vg_listado_entrada_de_datos(datos_de_una_ciudad.ciudad,
																																		   "",
																																	  control_tV_Ciudad.getText().toString().equals(datos_de_una_ciudad.ciudad),
																																		   null,
																																		   datos_de_una_ciudad,
																																		   null);
		}

		var intent_EntradaDatoshActivity = new Intent(Registrar_NumeroActivity.this, EntradaDeDatosActivity.class);

		intent_EntradaDatoshActivity.putExtra("info", getString(R.string.texto_ciudad));
		intent_EntradaDatoshActivity.putExtra("tipo", Constantes._TIPO_DE_DATO_PARA_ENTRADA_DE_DATOS__LISTADO);
		intent_EntradaDatoshActivity.putExtra("valor", control_tV_Ciudad.getText().toString());
		Lanzador_Resultado_Activity_Ciudad.launch(intent_EntradaDatoshActivity);
	}


	/**
	 * Marks missing or wrong fields with yellow backgrounds and restores the normal ones. It
	 * starts a registration only when a country is set, the city rule holds and the number passes
	 * the country check.
	 */
	public void Registrar_Numero_b_Verificar_onClick(View view)
	{
		if (!control_tV_Pais.getText().toString().isEmpty())
		{
			control_tV_Titulo_Pais.setBackgroundResource(R.drawable.rectangulo_redondeado_abierto_derecha__color_fondo);
			control_tV_Pais.setBackgroundResource(R.drawable.rectangulo_redondeado_abierto_izquierda__color_fondo);
		}
		else
		{
			control_tV_Titulo_Pais.setBackgroundResource(R.drawable.rectangulo_redondeado_abierto_derecha__amarillo);
			control_tV_Pais.setBackgroundResource(R.drawable.rectangulo_redondeado_abierto_izquierda__amarillo);
		}

		// Copies the typed text into the number to register when it differs or nothing was stored.
		// A missing full number falls back to the national one, so the registration never gets an
		// empty full number from here.
		if ((numero_de_movil_a_registrar.numero_nacional.isEmpty()) || (!numero_de_movil_a_registrar.numero_nacional.equals(control_eT_Numero.getText().toString())))
		{
			numero_de_movil_a_registrar.numero_nacional = control_eT_Numero.getText().toString();

			if (numero_de_movil_a_registrar.numero_completo.isEmpty())
			{
				numero_de_movil_a_registrar.numero_completo = numero_de_movil_a_registrar.numero_nacional;
			}
		}

		var numero_correcto = false;

		// The number must have the country's digit count and, if defined, one of its mobile prefixes
		if (posicion_pais_seleccionado >= 0)
		{
			// Example: for a country with cifras_de_moviles 10, inicio1_moviles 3 and
			// inicio2_moviles -1, "3001234567" passes and "6001234567" fails. A negative
			// inicio1_moviles skips both prefix checks, so any number of the right length passes.
			numero_correcto = (VG.vg_vector_paises_de_servidor[posicion_pais_seleccionado].cifras_de_moviles == numero_de_movil_a_registrar.numero_nacional.length());

			if (numero_correcto)
			{
				if (VG.vg_vector_paises_de_servidor[posicion_pais_seleccionado].inicio1_moviles >= 0)
				{
					numero_correcto = numero_de_movil_a_registrar.numero_nacional.startsWith(String.valueOf(VG.vg_vector_paises_de_servidor[posicion_pais_seleccionado].inicio1_moviles));
					if (!numero_correcto)
					{
						if (VG.vg_vector_paises_de_servidor[posicion_pais_seleccionado].inicio2_moviles >= 0)
						{
							numero_correcto = numero_de_movil_a_registrar.numero_nacional.startsWith(String.valueOf(VG.vg_vector_paises_de_servidor[posicion_pais_seleccionado].inicio2_moviles));
						}
					}
				}
			}
		}

		if (numero_correcto)
		{
			control_tV_Titulo_Numero.setBackgroundResource(R.drawable.rectangulo_redondeado_abierto_derecha__color_fondo);
			control_eT_Numero.setBackgroundResource(R.drawable.rectangulo_redondeado_abierto_izquierda__color_fondo);
		}
		else
		{
			control_tV_Titulo_Numero.setBackgroundResource(R.drawable.rectangulo_redondeado_abierto_derecha__amarillo);
			control_eT_Numero.setBackgroundResource(R.drawable.rectangulo_redondeado_abierto_izquierda__amarillo);
		}

		// A hidden city field counts as done; a visible one must hold a pick. Failing either
		// condition leaves the screen unchanged apart from the highlights.
		if (!control_tV_Pais.getText().toString().isEmpty())
		{
			if ((control_tV_Ciudad.getVisibility() == View.INVISIBLE) || ((control_tV_Ciudad.getVisibility() == View.VISIBLE) && (!control_tV_Ciudad.getText().toString().isEmpty())))
			{
				if (numero_correcto)
				{
					control_tV_Mensaje.setVisibility(View.INVISIBLE);

					control_tV_Barra_de_Progreso.setText(getResources().getString(R.string.Texto_registrando_celular));
					control_lL_Barra_de_Progreso.setVisibility(View.VISIBLE);
					getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);

					// New input and output objects are made for each attempt, so the watcher reads
					// only the results of this registration.
					datos_de_entrada_clase_hilo_registro_movil = new Tipos.clase_datos_de_entrada_registro_movil();

					datos_de_entrada_clase_hilo_registro_movil.tipo_de_solicitud     = ClaseHiloConexionServidorRegistro._TIPO_DE_SOLICITUD__REGISTRAR_NUMERO;
					datos_de_entrada_clase_hilo_registro_movil.pais                  = control_tV_Pais.getText().toString();
					datos_de_entrada_clase_hilo_registro_movil.ciudad                = control_tV_Ciudad.getText().toString();
					datos_de_entrada_clase_hilo_registro_movil.numero_movil_a_registrar = new Tipos.clase_numero_de_movil(numero_de_movil_a_registrar);

					datos_de_salida_clase_hilo_registro_movil = new Tipos.clase_datos_de_salida_registro_movil();

					// The registration thread is stored and started before the watcher. The
					// watcher's first pass therefore finds a non-null thread and waits, instead of
					// reading an output that has not been filled yet.
					hilo_conexion_servidor_registro__registrar_numero = new ClaseHiloConexionServidorRegistro(Registrar_NumeroActivity.this, datos_de_entrada_clase_hilo_registro_movil, datos_de_salida_clase_hilo_registro_movil);
					hilo_conexion_servidor_registro__registrar_numero.start();

					hilo_fin_registrar_numero = new ClaseHiloFinRegistroNumero(Registrar_NumeroActivity.this);
					hilo_fin_registrar_numero.start();
				}
			}
		}
	}

	/**
	 * Results from the two pickers arrive through the registered launchers; this override only
	 * passes the call to the superclass.
	 */
	@Override protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent informacion_devuelta_por_EntradaDeDatos)
	{
		super.onActivityResult(requestCode, resultCode, informacion_devuelta_por_EntradaDeDatos);
	}
}
