INSERT INTO bus_lines (line_id, line_name, line_number, order_number, type_id) VALUES (1, 'Prosperidad - Moncloa', '1', 1, 1);
INSERT INTO bus_lines (line_id, line_name, line_number, order_number, type_id) VALUES (2, 'Plaza de España - Manuel Becerra', '2', 2, 1);
INSERT INTO bus_lines (line_id, line_name, line_number, order_number, type_id) VALUES (3, 'Sol/Sevilla - Chamartín', '5', 5, 1);
INSERT INTO bus_lines (line_id, line_name, line_number, order_number, type_id) VALUES (4, 'Embajadores - Plaza de Castilla', '27', 27, 1);
INSERT INTO bus_lines (line_id, line_name, line_number, order_number, type_id) VALUES (5, 'Cibeles - Manuel Becerra', 'N2', 502, 2);
INSERT INTO bus_lines (line_id, line_name, line_number, order_number, type_id) VALUES (6, 'Atocha - Aeropuerto T4', 'Exprés', 600, 3);
